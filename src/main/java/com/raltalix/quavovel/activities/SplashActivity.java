/*
 * Launch screen that decides where the app starts. With no event chosen, it opens the event list.
 * With an event chosen but no event object loaded or no content file present, it downloads both on
 * a worker thread and offers a retry on failure. Otherwise, or after a successful download,
 * route() opens Home, a push message, a chat, the social object list or a web page according to
 * the launch extras, then finishes. The static helpers load a push message or a chat off the main
 * thread and show it in MessaggioActivity; HomeActivity uses them for tapped-push broadcasts.
 */
package com.raltalix.quavovel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvezo.pushnotifications.dto.ChatMessage;
import com.garvezo.pushnotifications.dto.PushMessage;
import com.garvezo.pushnotifications.services.PushService;
import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.R;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.domain.models.Evento;
import com.raltalix.quavovel.synchro.ContentDownloader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Launcher: makes sure the chosen event's data is present (the event list when none is chosen),
 * then opens Home or the screen a tapped push names.
 */
public class SplashActivity extends DeaActivity {

    /**
     * Kept as fields so download() can switch between the progress state and the retry state.
     */
    private View pbSplash;
    private TextView tvSplashMessage;
    private Button btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_splash);

        pbSplash = findViewById(R.id.pbSplash);
        tvSplashMessage = (TextView) findViewById(R.id.tvSplashMessage);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-runs the whole decision in start(), not only the download.
                start();
            }
        });
        start();
    }

    private void start() {
        // An event id of 0 or less means no event is chosen.
        if (getApplicationData().ID_EVENTO() <= 0) {
            // No event chosen: the event list of the client (-1 when unknown).
            long idCliente = getApplicationData().ID_CLIENTE();
            Intent intent = new Intent(this, EventiActivity.class);
            // A client id of 0 or less is passed as -1.
            intent.putExtra("ID_CLIENTE", idCliente > 0 ? idCliente : -1);
            startActivity(intent);
            finish();
        } else if (getApplicationData().evento() == null || !getApplicationData().hasContenuti()) {
            // Reached when the event object is not in memory or the current event has no content
            // file.
            download();
        } else {
            route();
        }
    }

    /** Downloads the event and its content, then starts push (readEvento keeps its keys). */
    private void download() {
        // The progress state is reset here because this also runs on retry, after a failure showed
        // the button.
        pbSplash.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);
        tvSplashMessage.setText(R.string.download_data);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloaded = false;
                try {
                    // An exception from either read leaves downloaded false, even when the event
                    // was already read, because setEvento comes after both reads.
                    Evento evento = ContentDownloader.readEvento(SplashActivity.this);
                    ContentDownloader.readParametriEvento(SplashActivity.this);
                    if (evento != null) {
                        getApplicationData().setEvento(evento);
                        downloaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = downloaded;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            // Push starts only after a successful download and before routing; the
                            // cached path through start() skips it.
                            getQuavovelContext().initPushProvider();
                            route();
                        } else {
                            pbSplash.setVisibility(View.GONE);
                            tvSplashMessage.setText(R.string.download_error);
                            btnRetry.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    private void route() {
        Intent in = getIntent();
        String target = in.getStringExtra("TARGET_ACTIVITY");
        String launchUrl = in.getStringExtra("Launch-Url");

        // A true "no_main" extra wins over every other extra and opens Home.
        if (in.getBooleanExtra("no_main", false)) {
            startActivity(new Intent(this, HomeActivity.class));
        } else if ("MESSAGE".equals(target)) {
            // The push id is read from the "message_ID" extra, defaulting to 0.
            openPushMessage(this, in.getLongExtra("message_ID", 0));
        } else if ("CHAT".equals(target)) {
            openChat(this, in.getLongExtra("idUser", 0));
        } else if ("SOCIAL".equals(target)) {
            startSocialActivity(getQuavovelContext(), in.getLongExtra("ID_TO", 0),
                    in.getLongExtra("ID_W", 0), in.getLongExtra("ID_P", 0), false);
        } else if (launchUrl != null) {
            // The launch url is used only when no target matched.
            Intent intent = new Intent(this, HtmlActivity.class);
            intent.putExtra("url", launchUrl);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }
        // Every branch ends here. For MESSAGE and CHAT, the worker thread later opens the message
        // through this activity's runOnUiThread.
        finish();
    }

    /** Opens the object list of a social push's object type (wall and post have no screen here). */
    public static void startSocialActivity(Quavovel app, long idTipoOggetto, long idWall, long idPost, boolean inApp) {
        Intent intent = new Intent(app, OggettoListaActivity.class);
        intent.putExtra("IdTipoOggetto", idTipoOggetto);
        // Started from the application context, so it needs a task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /** Loads push message messageId, shows it in MessaggioActivity and marks it read. */
    public static void openPushMessage(final Activity activity, final long messageId) {
        // The application context is taken up front, so the worker thread uses the activity only
        // for strings and UI posts.
        final Quavovel app = (Quavovel) activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushMessage message;
                try {
                    message = app.getPushProvider().getPushMessage(messageId);
                    // A missing message is turned into an exception, so it takes the same path as
                    // a failed load: logged, an error toast, no screen.
                    if (message == null) {
                        throw new Exception("Push message " + messageId + " not found");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadError(activity);
                    return;
                }
                // The message is shown before it is marked read, so a failure while marking only
                // logs and does not hide it.
                showMessage(activity, message.Titolo, message.Testo);
                try {
                    app.getPushProvider().setPushMessageAsRead(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Loads the conversation with user idUser and shows it in MessaggioActivity, one line a message. */
    public static void openChat(final Activity activity, final long idUser) {
        final Quavovel app = (Quavovel) activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads the conversation between idUser and the current user.
                    List<ChatMessage> messages = app.getPushProvider().getChatMessages(idUser, app.getApplicationData().ID_USER());
                    String name = userName(app, idUser);
                    String me = activity.getString(R.string.chat_me);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());
                    StringBuilder html = new StringBuilder();
                    for (ChatMessage m : messages) {
                        // Each line is labelled with the partner's name when the sender is idUser,
                        // else with the chat_me string. Names and texts are HTML-encoded, so a
                        // message "a<b" shows as typed instead of being read as a tag by
                        // Html.fromHtml.
                        html.append("<p><b>").append(TextUtils.htmlEncode(m.IdSender == idUser ? name : me)).append("</b> ")
                                .append(m.Data == null ? "" : sdf.format(m.Data)).append("<br/>")
                                .append(TextUtils.htmlEncode(m.Messaggio == null ? "" : m.Messaggio)).append("</p>");
                    }
                    // The subject fills the chat_with format string with the partner's name. Any
                    // failure, including in userName's caller, shows the error toast instead.
                    showMessage(activity, activity.getString(R.string.chat_with, name), html.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadError(activity);
                }
            }
        }).start();
    }

    /** The chat partner's name from the user's recent chats, "#id" when not listed. */
    private static String userName(Quavovel app, long idUser) {
        try {
            // The first recent chat with this id and a non-null name wins. Lookup errors are
            // logged and fall through to the fallback, for example "#42" for id 42.
            for (PushService.RecentChatItem item : app.getPushProvider().getRecentChats()) {
                if (item.IdEvtUser == idUser && item.FullName != null) {
                    return item.FullName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "#" + idUser;
    }

    private static void showMessage(final Activity activity, final String subject, final String body) {
        // Called from worker threads, so the intent is started on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MessaggioActivity.class);
                intent.putExtra("subject", subject);
                intent.putExtra("body", body);
                activity.startActivity(intent);
            }
        });
    }

    private static void showLoadError(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast uses the application context, since the activity may already be
                // finishing.
                Utility.showToast(activity.getApplicationContext(), activity.getString(R.string.download_error));
            }
        });
    }
}
