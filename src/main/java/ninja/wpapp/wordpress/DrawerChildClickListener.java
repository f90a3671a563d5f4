/*
 * Turns a tap on a drawer menu child into navigation, then closes the drawer. The constructor
 * receives four parallel arrays, all indexed by the child position, so entry i of each describes
 * the same menu item. The group position is not used.
 */
package ninja.wpapp.wordpress;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;

class DrawerChildClickListener implements ExpandableListView.OnChildClickListener {
    final ReadActivity readActivity;
    final String[] menuType;
    final int[] menuId;
    final String[] menuLink;
    final String[] menuTitle;

    DrawerChildClickListener(ReadActivity readActivity_, String[] menuType_, int[] menuId_, String[] menuLink_, String[] menuTitle_)   {
        readActivity = readActivity_;
        menuType = menuType_;
        menuId = menuId_;
        menuLink = menuLink_;
        menuTitle = menuTitle_;
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {

        // The tapped position is stored under "currentitem" first, and clearMenuItem runs before
        // any new screen is started.
        readActivity.custom.Write("currentitem", childPosition);

        readActivity.clearMenuItem();



        // Only "cat", "link", "page" and "form" start something. Any other type falls through with
        // no activity started, but the drawer still closes below.
        switch (menuType[childPosition]) {
            case "cat":
                Intent in_cat = new Intent(readActivity, StartActivity.class);
                // A category passes its id as an int under PAGE_ID, while "page" and "form" below
                // pass it as a String under ID.
                in_cat.putExtra("PAGE_ID", menuId[childPosition]);
                readActivity.startActivity(in_cat);
                break;
            case "link":
                // A link leaves the app: ACTION_VIEW lets the system choose whatever handles the
                // URI in menuLink.
                Intent in_lnk = new Intent(Intent.ACTION_VIEW);
                in_lnk.setData(Uri.parse(menuLink[childPosition]));
                readActivity.startActivity(in_lnk);
                break;
            case "page":
                Intent in_art_pg = new Intent(readActivity, ReadActivity.class);
                in_art_pg.putExtra("ID", String.valueOf(menuId[childPosition]));
                in_art_pg.putExtra("isPage", "1");
                in_art_pg.putExtra("preloadTitre", menuTitle[childPosition]);
                readActivity.startActivity(in_art_pg);

                break;
            case "form":
                Intent in_art_fm = new Intent(readActivity, FormActivity.class);
                in_art_fm.putExtra("ID", String.valueOf(menuId[childPosition]));
                in_art_fm.putExtra("preloadTitre", menuTitle[childPosition]);
                readActivity.startActivity(in_art_fm);
                break;
        }


        readActivity.Drawer.closeDrawers();
        // Returning false reports the click as not consumed.
        return false;
    }

}
