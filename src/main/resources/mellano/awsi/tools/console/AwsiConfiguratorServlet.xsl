<?xml version="1.0" encoding="UTF-8"?>
<!--
  The configurator page: the configuration (AwsiConfiguration: globals, services, their flows,
  handlers, parameters, security and addressing settings) as one form, from the XML that
  Description2XML makes of it (method/@url, arg elements). The argument keys are those read by
  PropsHelper (<name>, <name>.size, <name>.newsize, <name>.isnil, <name>.newisnil); "Rebuild"
  sends build=true and only redraws the form, "Save" stores it.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:strip-space elements="*"/>

  <xsl:template match="/method">
    <html>
      <head><title>AWSI configuration</title></head>
      <body style="font-family: Arial; font-size: 12px">
        <h2>AWSI configuration</h2>
        <xsl:if test="@message">
          <p><font color="red"><xsl:value-of select="@message"/></font></p>
        </xsl:if>
        <form method="post" action="{@url}">
          <table border="1" cellspacing="0" cellpadding="3">
            <tr><th>Setting</th><th>Type</th><th>nil</th><th>Value</th></tr>
            <xsl:apply-templates select="arg"/>
          </table>
          <p>
            <input type="submit" value="Save"/>
            <xsl:text> </xsl:text>
            <button type="submit" name="build" value="true">Rebuild</button>
          </p>
        </form>
      </body>
    </html>
  </xsl:template>

  <!-- one argument row; compound and array arguments list their components below it -->
  <xsl:template match="arg">
    <xsl:param name="indent" select="0"/>
    <tr>
      <td>
        <xsl:call-template name="spaces"><xsl:with-param name="n" select="$indent"/></xsl:call-template>
        <b><xsl:value-of select="@title"/></b>
      </td>
      <td><font color="gray"><xsl:value-of select="@class"/></font></td>
      <td>
        <xsl:choose>
          <xsl:when test="@nillable = 'true'">
            <input type="hidden" name="{@name}.isnil" value="{boolean(@isnil = 'true')}"/>
            <xsl:choose>
              <xsl:when test="@isnil = 'true'">
                <input type="checkbox" name="{@name}.newisnil" value="true" checked="checked"/>
              </xsl:when>
              <xsl:otherwise>
                <input type="checkbox" name="{@name}.newisnil" value="true"/>
              </xsl:otherwise>
            </xsl:choose>
          </xsl:when>
          <xsl:when test="@isnil = 'true'">
            <!-- not nillable but always sent as nil, e.g. an abstract type -->
            <input type="hidden" name="{@name}.isnil" value="true"/>
            <input type="hidden" name="{@name}.newisnil" value="true"/>
            <xsl:text>nil</xsl:text>
          </xsl:when>
          <xsl:otherwise>&#160;</xsl:otherwise>
        </xsl:choose>
      </td>
      <td>
        <xsl:choose>
          <xsl:when test="@isnil = 'true'"><i>nil</i></xsl:when>
          <xsl:when test="@enum = 'true'">
            <select name="{@name}">
              <xsl:for-each select="fix[not(. = preceding-sibling::fix)]">
                <option value="{.}"><xsl:value-of select="."/></option>
              </xsl:for-each>
            </select>
          </xsl:when>
          <xsl:when test="@array = 'true'">
            <input type="hidden" name="{@name}.size" value="{@size}"/>
            <xsl:text>size </xsl:text>
            <input type="text" name="{@name}.newsize" size="4" value="{@size}"/>
          </xsl:when>
          <xsl:when test="@compound = 'true'">&#160;</xsl:when>
          <xsl:otherwise>
            <input type="text" name="{@name}" size="40" value="{.}"/>
          </xsl:otherwise>
        </xsl:choose>
      </td>
    </tr>
    <xsl:if test="not(@isnil = 'true')">
      <xsl:apply-templates select="arg">
        <xsl:with-param name="indent" select="$indent + 1"/>
      </xsl:apply-templates>
    </xsl:if>
  </xsl:template>

  <xsl:template name="spaces">
    <xsl:param name="n"/>
    <xsl:if test="$n &gt; 0">
      <xsl:text>&#160;&#160;&#160;&#160;</xsl:text>
      <xsl:call-template name="spaces"><xsl:with-param name="n" select="$n - 1"/></xsl:call-template>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
