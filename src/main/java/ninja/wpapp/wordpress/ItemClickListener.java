/*
 * Opens the tapped list item in a ReadActivity.
 */
package ninja.wpapp.wordpress;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ninja.wpapp.shoppinglemanfr.R;

class ItemClickListener implements View.OnClickListener  {
    final ReadActivity.LoadData loadData;
    ItemClickListener(ReadActivity.LoadData loadData_)    {
        loadData = loadData_;
    }
    @Override
    public void onClick(View v) {
        // The row's tag is the item id. The title TextView's tag carries the image value, and both
        // are passed as preload extras.
        String itemId = (String) v.getTag();
        TextView titre_view = (TextView) v.findViewById(R.id.titre);
        Intent in = new Intent(loadData.activity, ReadActivity.class);
        // CLEAR_TOP removes any activities above an existing ReadActivity in the task instead of
        // stacking another on top.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.putExtra("ID", itemId);
        in.putExtra("preloadTitre", titre_view.getText().toString());
        in.putExtra("preloadImage", titre_view.getTag().toString());
        loadData.activity.startActivity(in);
    }
}
