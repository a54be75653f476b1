/**
 * Holds a menu entry's name, text, code and weight; text defaults to empty.
 */
final class MenuItem {
	String name;
	String text;
	int code;
	int weight;

	public MenuItem(String name, int code)
	{
		this.name = name;
		this.text = "";
		this.code = code;
	}
	public MenuItem(String name, String text, int code)
	{
		this.name = name;
		this.text = text;
		this.code = code;
	}
}
