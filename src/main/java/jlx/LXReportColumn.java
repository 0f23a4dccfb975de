/*
 * Stores a report column's fixed settings and wraps cell text to the column width by counting
 * characters, not by measuring the font.
 */
package jlx;

/**
 * One column of a report: its title, the key its rows are filled from, its width and its font.
 */
public class LXReportColumn {
	String _title;
	String _key;
	int _width;
	String _fontName;
	int _fontStyle;
	float _fontSize;

	public LXReportColumn(String title, String key, int width, String fontName, int fontStyle, float fontSize) {
		_title = title;
		_key = key;
		_width = width;
		_fontName = fontName;
		_fontStyle = fontStyle;
		_fontSize = fontSize;
	}

	public String title() { return _title; }
	public String key() { return _key; }
	public int width() { return _width; }
	public String fontName() { return _fontName; }
	public int fontStyle() { return _fontStyle; }
	public float fontSize() { return _fontSize; }

	/**
	 * Breaks s at spaces into lines joined by "\n" that fit the column, estimating a character at
	 * 0.6 of the font size. A word longer than a line stays whole.
	 */
	public String wrappedString(String s) {
		// Example: width 120 at size 10 gives 120 / 6 = 20 characters a line; never fewer than 1.
		int n = Math.max(1, (int)(_width / (_fontSize * 0.6f)));
		StringBuffer sb = new StringBuffer();
		// The -1 limit keeps empty lines, including trailing ones, so blank lines survive
		// wrapping.
		String[] lines = s.split("\n", -1);
		for (int l = 0; l < lines.length; l++) {
			if (l > 0) {
				sb.append("\n");
			}
			int len = 0;
			String[] words = lines[l].split(" ", -1);
			for (int w = 0; w < words.length; w++) {
				// The first word of a line is always placed. Example with n 5: "ab cde fg" becomes
				// "ab\ncde\nfg", since 2+1+3 and 3+1+2 both exceed 5.
				if (len > 0 && len + 1 + words[w].length() > n) {
					sb.append("\n");
					len = 0;
				}
				else if (w > 0) {
					sb.append(" ");
					len++;
				}
				sb.append(words[w]);
				len += words[w].length();
			}
		}
		return sb.toString();
	}
}
