/*
 * Renders connection table cells with DefaultTableCellRenderer, which sets text, colors and
 * selection. In column 0 it adds a status icon from IconManager for the words Active, Req, Resp,
 * Done, Error, Load and Test. Every other cell or value gets no icon.
 */
package mellano.awsi.tools.monitor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ConnectionTableCellRenderer
    extends DefaultTableCellRenderer
{
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // One renderer component is reused for every cell, so each path sets the icon and clears
        // it with null for other columns and unknown values.
        if (column == 0)
        {
            if ("Active".equals(value))
                setIcon(IconManager.msgActiveIcon);
            else
                if ("Req".equals(value))
                    setIcon(IconManager.msgRequestIcon);
                else
                    if ("Resp".equals(value))
                        setIcon(IconManager.msgResponseIcon);
                    else
                        if ("Done".equals(value))
                            setIcon(IconManager.msgDoneIcon);
                        else
                            if ("Error".equals(value))
                                setIcon(IconManager.msgErrorIcon);
                            else
                                if ("Load".equals(value))
                                    setIcon(IconManager.msgLoadedIcon);
                                else
                                    if ("Test".equals(value))
                                        setIcon(IconManager.msgTestIcon);
                                    else
                                        setIcon(null);
        }
        else
            setIcon(null);
        // Returns the renderer itself, as the superclass call configured it, plus the chosen icon.
        return this;
    }
}
