package mellano.awsi.tools.httpsim;

/**
 * One HTTP header line: a name and its value, both public so the table model can edit them.
 */
public class Header {
	public String name;
	public String value;

	public Header(){
	}

	public Header(String name, String value){
		this.name = name;
		this.value = value;
	}
}
