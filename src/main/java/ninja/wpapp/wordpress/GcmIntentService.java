/*
 * Turns incoming Google Cloud Messaging pushes into system notifications. onHandleIntent checks
 * the message's "silent" categories against an exclusion string kept in preferences, requires
 * seven payload keys and the regular message type, then passes the values to notificationImage.
 * That method picks the target activity from the id, downloads a large image when a URL is given,
 * applies the vibration and sound preferences and posts the notification under a time-based id.
 * The wakeful intent is completed at the end of onHandleIntent whether or not anything was shown.
 */
package ninja.wpapp.wordpress;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ninja.wpapp.shoppinglemanfr.R;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void notificationImage(Context context, String url, String id, String titreArticle, String categorie, String message, String imageUrl, String coul) {

        Bitmap bitmap = null;

        // A blank or single-space URL skips the download; a null bitmap from either path selects
        // the text-only style below.
        if (!imageUrl.equals("") && !imageUrl.equals(" ")) {
            ImageLoader imageLoader = new ImageLoader(context);
            bitmap = imageLoader.getBitmap(imageUrl);
        }

        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i;

        // An id of "-1" opens SecretActivity with the title and message, any other id except "0"
        // opens the article in ReadActivity and enables the share action, and "0" opens
        // SecretActivity without extras.
        boolean partager = false;
        if(id.equals("-1")) {
            i = new Intent(context, SecretActivity.class);
            i.putExtra("title",titreArticle);
            i.putExtra("texte",message);
        }
        else if(!id.equals("0")) {
            partager = true;
            i = new Intent(context, ReadActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("ID",id);
            i.putExtra("preloadTitre",titreArticle);
            i.putExtra("preloadImage",imageUrl);
            i.putExtra("isIntent","1");
        }
        else {
            i = new Intent(context, SecretActivity.class);
        }

        // Using the current time as request code keeps PendingIntents of separate notifications
        // distinct, so FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT);

        int ic_notif_small;
        // From Lollipop on, a dedicated small icon is used; older versions get the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ic_notif_small = R.drawable.icon_notif;
        } else {
            ic_notif_small = R.mipmap.ic_launcher;
        }

        SharedPreferences Prefs = context.getSharedPreferences("vibreur", Context.MODE_PRIVATE);
        // The default pattern waits 20 ms, then vibrates 500 ms; when the "vibreur" preference is
        // 0 or missing, the array is overwritten with zeros so no vibration occurs.
        long pattern[] = {20, 500, 0, 0, 0};
        if (Prefs.getInt("vibreur", 0) == 0) {
            long pattern2[] = {0, 0, 0, 0, 0};
            System.arraycopy(pattern2, 0, pattern, 0, 5);
        }

        Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        SharedPreferences prefs = context.getSharedPreferences("sonnerie", Context.MODE_PRIVATE);
        // Uses the saved sound URI string when present, otherwise the system default notification
        // sound.
        Uri ring = Uri.parse(prefs.getString("sonnerie", defaultRingtone.toString()));

        NotificationCompat.Builder builder;

        // With an image, the bitmap serves as large icon and big picture with the category as
        // summary; without one, the full message is shown as big text.
        if (bitmap != null) {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(bitmap)
                    .setVibrate(pattern)
                    .setSound(ring)
                    .setSmallIcon(ic_notif_small)
                    .setAutoCancel(true)
                    .setGroup(context.getString(R.string.app_uri))
                    .setContentTitle(titreArticle)
                    .setContentText(categorie)
                    .setColor(Color.parseColor(coul))
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(categorie));
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setVibrate(pattern)
                    .setSound(ring)
                    .setSmallIcon(ic_notif_small)
                    .setAutoCancel(true)
                    .setGroup(context.getString(R.string.app_uri))
                    .setContentTitle(titreArticle)
                    .setContentText(categorie)
                    .setColor(Color.parseColor(coul))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message));
        }

        // The share button wraps a plain-text send intent carrying the title and URL in a chooser.
        if(partager){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, titreArticle + " " + url);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(),
                    Intent.createChooser(shareIntent, context.getString(R.string.partager)), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(android.R.drawable.ic_menu_share, context.getString(R.string.partager), pendingIntent);
        }

        builder.setContentIntent(intent);

        // The time-based notification id means each new notification is added beside earlier ones
        // instead of replacing them.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        SharedPreferences Prefs = getSharedPreferences("EXCLUDE_CAT", Context.MODE_PRIVATE);
        boolean accept = true;

        if (!extras.isEmpty()) {

            // Excluded categories are stored as one string with each id wrapped in "!", for
            // example "!3!!7!".
            String categs_israel = Prefs.getString("EXCLUDE_CAT","");
            String categs = "";

            if(extras.getString("silent")!=null) {
                categs = extras.getString("silent");
            }

            // Accept only if at least one of the message's categories is not excluded
            if (categs != null) {
                // Example: with "!3!!7!" excluded, silent "3,7" rejects the message, while "3,5"
                // accepts it because 5 is not found; an empty or absent silent value leaves accept
                // true.
                if (!categs.equals("")) {
                    accept = false;
                    for (String item : categs.split(",")) {
                        if (!categs_israel.contains("!" + item + "!"))
                            accept = true;
                    }
                }
            } else {
                accept = false;
            }

            if (accept) {

                // All seven keys must be present and the type must be a regular message; otherwise
                // nothing is posted.
                if(extras.containsKey("url") && extras.containsKey("id") && extras.containsKey("title") && extras.containsKey("info") && extras.containsKey("msg")
                        &&  extras.containsKey("image") && extras.containsKey("color")) {
                    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
                        notificationImage(this, extras.getString("url"), extras.getString("id"), extras.getString("title"), extras.getString("info"), extras.getString("msg"), extras.getString("image"), extras.getString("color"));
                }
            }
        }

        // Reached on every path that does not throw, rejected or incomplete messages included, so
        // the wakeful intent is completed each time.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
