/*
 * Describes one row of a settings-style list. All values are fixed by the constructor and there
 * are no setters, so showing a changed check state means building a new item.
 */
package Model;

/**
 * One row of a settings-style list: a title with optional subtitle, footer and check box.
 */
public class ListViewItem {
    String title;
    String subTitle;
    String footer;
    String value;
    boolean isHeader;
    boolean checkBoxEnabled;
    boolean checked;
    int icon;

    /**
     * The arguments follow field order; isHeader marks a section header row rather than a
     * selectable one.
     */
    public ListViewItem(String title, String subTitle, String footer, String value, boolean isHeader,
                        boolean checkBoxEnabled, boolean checked, int icon) {
        this.title = title;
        this.subTitle = subTitle;
        this.footer = footer;
        this.value = value;
        this.isHeader = isHeader;
        this.checkBoxEnabled = checkBoxEnabled;
        this.checked = checked;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getFooter() {
        return footer;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isCheckBoxEnabled() {
        return checkBoxEnabled;
    }

    public boolean isChecked() {
        return checked;
    }
}
