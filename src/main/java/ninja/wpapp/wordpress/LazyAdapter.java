/*
 * Builds list rows from maps of strings and picks each row's layout by its "sticky" value: "nope"
 * gives a comment row, "1" a featured row, and anything else the standard or compact post layout,
 * chosen by the TYPE_DE_VUE preference. The constructor fixes the theme accent colour and an
 * offline snapshot once. After that, getView reads preferences through the shared Custom instance
 * on every call for night mode, favourites, read flags and the stored maxID. Favourite stars
 * toggle ids in the "FAVORIS" preference, comment text is rendered from HTML with restyled quotes,
 * and rows shown in sequence are animated using lastPosition.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.QuoteSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ninja.wpapp.shoppinglemanfr.R;

class LazyAdapter extends BaseAdapter {
    /**
     * Rows are HashMap<String,String>, and every row must carry "sticky", "texte" and "image",
     * because these are compared with equals; comment rows also read "cat".
     */
    private final ArrayList data;
    private final ImageLoader imageLoader;
    /**
     * Each adapter keeps the inflater of the activity that built it.
     */
    private final LayoutInflater inflater;
    /**
     * Index of the last row that passed the sequence check in getView; -1 makes position 0 the
     * next row in sequence.
     */
    public int lastPosition = -1;
    /**
     * Must be set before the first getView, because a null Boolean throws when it is unboxed in
     * the animation check.
     */
    public Boolean animate;
    /**
     * Taken once in the constructor, so connectivity changes made later do not affect greying
     * until a new adapter is built.
     */
    private boolean noWifi = true;
    private String colorAccent = "#0099ff";

    final Custom custom;

    public LazyAdapter(Activity activity, ArrayList items) {
        data = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
        custom = new Custom(activity);

        String theme = custom.GetPref("theme");

        // Maps the stored theme name to the accent used for comment links and quote stripes, for
        // example "blue" gives "#FF5252"; unknown names fall to "#0099ff".
        switch (theme) {
            case "premium":
                colorAccent = activity.getString(R.string.premium_secondary);
                break;
            case "vert":
                colorAccent = "#A62A54";
                break;
            case "rouge":
                colorAccent = "#8BC34A";
                break;
            case "blue":
                colorAccent = "#FF5252";
                break;
            case "lime":
                colorAccent = "#ff4081";
                break;
            case "blueyellow":
                colorAccent = "#ffeb3b";
                break;
            case "orangeblue":
                colorAccent = "#536dfe";
                break;
            case "black":
                colorAccent = "#000000";
                break;
            case "redblack":
                colorAccent = "#000000";
                break;
            case "grisrouge":
                colorAccent = "#ea5758";
                break;
            default:
                colorAccent = "#0099ff";
        }

        NetworkInfo netInfo;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = cm.getActiveNetworkInfo();
        noWifi = netInfo == null || !netInfo.isConnectedOrConnecting();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map, so callers must index data by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi;

        // If the list shrank to lastPosition or below, the sequence restarts so animation can
        // resume from row 0.
        if (lastPosition >= getCount()) lastPosition = -1;

        // Grey used for the titles of greyed rows further down.
        final int COLOR = Color.rgb(120, 120, 120);

        Boolean isComment;

        // Every row is inflated fresh and convertView is ignored, so no view is recycled.
        if (((HashMap<String, String>) data.get(position)).get("sticky").equals("nope")) {
            vi = inflater.inflate(R.layout.item_comment, parent, false);
            isComment = true;
        } else if (((HashMap<String, String>) data.get(position)).get("sticky").equals("1")) {
            vi = inflater.inflate(R.layout.item_feat, parent, false);
            isComment = false;
        } else {
            if (custom.Read("TYPE_DE_VUE") == 1) {
                vi = inflater.inflate(R.layout.item_compact, parent, false);
                isComment = false;
                if (custom.Read("NIGHTMODE") == 1) {
                    ImageView imageView = (ImageView) vi.findViewById(R.id.imageView);
                    // -1 is opaque white as an ARGB int, which tints the icon for night mode.
                    imageView.setColorFilter(-1);
                }
            } else {
                vi = inflater.inflate(R.layout.item, parent, false);
                isComment = false;
                if (custom.Read("NIGHTMODE") == 1) {
                    ImageView imageView = (ImageView) vi.findViewById(R.id.imageView);
                    imageView.setColorFilter(-1);
                }
            }
        }

        TextView title = (TextView) vi.findViewById(R.id.titre);
        TextView text = (TextView) vi.findViewById(R.id.texte);
        ImageView image = (ImageView) vi.findViewById(R.id.image);

        // Setting all values in listview
        title.setText(((HashMap<String, String>) data.get(position)).get("titre"));

        // Hidden fields that ListActivity's row click reads.
        TextView idView = (TextView) vi.findViewById(R.id.id);
        TextView stickyView = (TextView) vi.findViewById(R.id.sticky);
        // Layouts without these hidden views skip them.
        if (idView != null) {
            idView.setText(((HashMap<String, String>) data.get(position)).get("id"));
        }
        if (stickyView != null) {
            stickyView.setText(((HashMap<String, String>) data.get(position)).get("sticky"));
        }

        final ImageView favorited = (ImageView) vi.findViewById(R.id.favorited);

        if (!isComment) {
            // A value of "0" hides the star, but its icon and listener are still set up.
            if (custom.GetPref("show_favori").equals("0")) {
                favorited.setVisibility(View.GONE);
            }

            // Ids are stored wrapped in "!", as in "!12!!40!", so looking up "!4!" does not match
            // id 40.
            if (custom.GetPref("FAVORIS").contains("!" + ((HashMap<String, String>) data.get(position)).get("id") + "!")) {
                favorited.setImageResource(R.drawable.fav_on);
            } else {
                favorited.setImageResource(R.drawable.starr);
            }

            favorited.setTag(((HashMap<String, String>) data.get(position)).get("id"));
            favorited.setClickable(true);

            // Toggles the tagged id. With FAVORIS "!12!", tapping 40 strips nothing and saves
            // "!12!!40!", while tapping 12 strips it and saves an empty string.
            favorited.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String id = "!" + v.getTag() + "!";

                    String mem = custom.GetPref("FAVORIS");
                    mem = mem.replace(id, "");

                    if (!custom.GetPref("FAVORIS").contains(id)) {
                        custom.SavePref("FAVORIS", (mem + id));
                    } else {
                        custom.SavePref("FAVORIS", mem);
                    }

                    // The icon follows the stored value as re-read, not the branch taken above.
                    if (custom.GetPref("FAVORIS").contains(id)) {
                        ((ImageView) v).setImageResource(R.drawable.fav_on);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.starr);
                    }
                }
            });

        } else {
            TextView cat = (TextView) vi.findViewById(R.id.cat);
            cat.setText(((HashMap<String, String>) data.get(position)).get("cat"));
        }

        if (((HashMap<String, String>) data.get(position)).get("sticky").equals("1")) {
            LinearLayout _layout = (LinearLayout) vi.findViewById(R.id.jaime);

            String image_url = ((HashMap<String, String>) data.get(position)).get("image");
            int back = custom.Read(image_url.replace("://", "_").replace(".", "_").replace("/", "_") + "back");
            int textt = custom.Read(image_url.replace("://", "_").replace(".", "_").replace("/", "_") + "text");

            if (back == 1 || textt == 1) {

                new CustomPalette(custom, imageLoader, _layout).execute(((HashMap<String, String>) data.get(position)).get("image"));

            } else {
                // Otherwise the stored ints are used as ARGB colours for the background, the
                // title, the text and the imageView tint.
                _layout.setBackgroundColor(back);
                title.setTextColor(textt);
                text.setTextColor(textt);

                ((ImageView) vi.findViewById(R.id.imageView)).setColorFilter(textt);
            }

        }

        // Stars on featured rows and in night mode are tinted white; comment rows get no star
        // handling.
        if ((custom.Read("NIGHTMODE") == 1 || (((HashMap<String, String>) data.get(position)).get("sticky").equals("1"))) && !isComment) {
            favorited.setColorFilter(-1);
        }

        if (!isComment) {
            text.setText(((HashMap<String, String>) data.get(position)).get("texte"));

            // An empty text also hides the view with id imageView.
            if (((HashMap<String, String>) data.get(position)).get("texte").equals("")) {
                ImageView article_triangle = (ImageView) vi.findViewById(R.id.imageView);
                article_triangle.setVisibility(View.GONE);
            }
        } else {
            // Comment bodies are HTML, and list tags go through ListTagHandler.
            text.setText(Html.fromHtml(((HashMap<String, String>) data.get(position)).get("texte"), null, new ListTagHandler()));

            //Blockquote
            Spannable WordToSpan = new SpannableString(text.getText());


            // Each QuoteSpan is replaced over the same range and flags by a CustomQuoteSpan, which
            // has a white background (black in night mode) and an accent stripe, plus monospace
            // text. Removing the original leaves only the custom span drawing.
            QuoteSpan[] spans = WordToSpan.getSpans(0, WordToSpan.length(), QuoteSpan.class);
            for (QuoteSpan span : spans) {
                int start = WordToSpan.getSpanStart(span);
                int end = WordToSpan.getSpanEnd(span);
                int flags = WordToSpan.getSpanFlags(span);

                String backcol = "#FFFFFF";

                if (custom.Read("NIGHTMODE") == 1) {
                    backcol = "#000000";
                }

                WordToSpan.removeSpan(span);
                WordToSpan.setSpan(new CustomQuoteSpan(Color.parseColor(backcol), Color.parseColor(colorAccent)), start, end, flags);
                WordToSpan.setSpan(new TypefaceSpan("monospace"), start, end, flags);
            }

            text.setText(WordToSpan);
            // Needed so links inside the comment HTML respond to taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setLinkTextColor(Color.parseColor(colorAccent));
        }

        int max = custom.Read("maxID");
        int item_max;
        try {
            item_max = (Integer.parseInt(((HashMap<String, String>) data.get(position)).get("maxID")));
        } catch (NumberFormatException ne) {
            // A missing or non-numeric row maxID counts as 0.
            item_max = 0;
        }

        // new_art is true when the stored "read"+id flag is 0 on a non-comment row, so comment
        // rows are never new_art.
        boolean new_art = custom.Read("read" + ((HashMap<String, String>) data.get(position)).get("id")) == 0 && !isComment;

        // The title is bold only when the read flag is nonzero and the row's maxID is above the
        // stored one; for example, a stored 50 and a row value of 52 bold the title.
        if (!new_art) {
            if (item_max > max && !isComment)
                title.setTypeface(null, Typeface.BOLD);

        }

        // A blank or single-space image URL hides the whole no_image container; otherwise comments
        // load a round image and posts a normal one.
        if ((((HashMap<String, String>) data.get(position)).get("image").equals(""))
                || (((HashMap<String, String>) data.get(position)).get("image").equals(" "))) {
            RelativeLayout article_photo = (RelativeLayout) vi.findViewById(R.id.no_image);
            article_photo.setVisibility(View.GONE);
        } else {
            if (isComment) {
                imageLoader.DisplayImageRound(((HashMap<String, String>) data.get(position)).get("image"), image);
            } else {
                imageLoader.DisplayImage(((HashMap<String, String>) data.get(position)).get("image"), image);
            }
        }

        // Greyed out when offline and already read
        if (!new_art && noWifi && !isComment) {
            // Saturation 0 turns the image grey, and an alpha of 0.4 fades it.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            image.setColorFilter(cf);
            image.setAlpha(0.4f);

            title.setTextColor(COLOR);
        }

        // Only the row directly after lastPosition advances the sequence, so scrolling forward row
        // by row animates while jumps or scrolling back do not. Since position is lastPosition + 1
        // here, the ternary selects up_from_bottom.
        if (position == lastPosition + 1) {
            if (animate) {
                // Animation!
                Animation animation = AnimationUtils.loadAnimation(parent.getContext(),
                        (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);

                vi.startAnimation(animation);
            }
            // Advanced even when animate is false, so the sequence stays in step.
            lastPosition = position;
        }
        return vi;
    }
}
