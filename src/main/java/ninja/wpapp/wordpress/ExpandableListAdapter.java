/*
 * Supplies the rows of an expandable menu list: group headers come from a list, and each header is
 * used as a key into a map whose value is that group's list of child labels. Header rows show only
 * their text, while child rows also get an icon from the "MENU_ICON" int array and colors chosen
 * from the "theme" and "NIGHTMODE" settings read through Custom. The child whose position equals
 * the stored "currentitem" value is drawn in the accent color on a highlight background.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import ninja.wpapp.shoppinglemanfr.R;

class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context _context;
    private final List _listDataHeader;
    /**
     * Keyed by the header objects held in _listDataHeader; each value is cast to a List of String
     * labels by getChild, getChildrenCount and getChildView.
     */
    private final HashMap _listDataChild;
    private final Custom custom;

    public ExpandableListAdapter(Context context, List listDataHeader, HashMap listChildData, Custom custom) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.custom = custom;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: the header at groupPosition becomes the map key, then the child is
        // taken from that group's list, so a header with no map entry yields a null list here.
        return ((List) this._listDataChild.get(this._listDataHeader.get(groupPosition)))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        String selected;String selectedbg;String selectedtxt;String normalbg;

        // Maps the theme name to the accent hex color used for the selected row's icon and text;
        // "premium" reads its color from a string resource instead, and any unlisted name falls
        // back to a dark gray.
        switch (custom.GetPref("theme")) {
            case "vert" : selected = "#1a7d1e"; break;
            case "blue" : selected = "#0077c2"; break;
            case "blueyellow" : selected = "#0064c1"; break;
            case "orangeblue" : selected = "#cd6600"; break;
            case "lime" : selected = "#9baa07"; break;
            case "rouge" : selected = "#c21104"; break;
            case "grisrouge" : selected = "#2e4b59"; break;
            case "redblack" : selected = "#c21104"; break;
            case "premium" : selected = _context.getString(R.string.premium_status); break;
            case "black" : selected = "#4f5054"; break;
            default: selected = "#333333";
        }

        // A night mode value of exactly 1 switches to light text on dark backgrounds; any other
        // value keeps the light scheme.
        if (custom.Read("NIGHTMODE") == 1){
            selectedtxt = "#FFFFFF";
            selectedbg = "#191919";
            normalbg = "#000000";
        }
        else{
            selectedtxt = "#555555";
            selectedbg = "#EEEEEE";
            normalbg = "#FFFFFF";
        }

        final String childText = (String) getChild(groupPosition, childPosition);

        // Recycled rows are reused as they are; only a null convertView is inflated from item_row.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_row, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.rowText);
        ImageView img = (ImageView) convertView.findViewById(R.id.rowIcon);

        // The icon index is the child position alone, whatever the group, so the array needs at
        // least as many entries as the largest group.
        img.setImageResource(custom.ReadIntArray("MENU_ICON")[childPosition]);
        tv.setText(childText);

        // Selection is matched on child position without the group. Both branches set background,
        // tint and text color, so a recycled row never keeps a previous row's highlight.
        if (custom.Read("currentitem") == childPosition){
            convertView.setBackgroundColor(Color.parseColor(selectedbg));
            img.setColorFilter(Color.parseColor(selected));
            tv.setTextColor(Color.parseColor(selected));
        }
        else {
            convertView.setBackgroundColor(Color.parseColor(normalbg));
            img.setColorFilter(Color.parseColor(selectedtxt));
            tv.setTextColor(Color.parseColor(selectedtxt));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((List) this._listDataChild.get(this._listDataHeader.get(groupPosition)))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which shift when the data changes; hasStableIds returns false
        // to match.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
