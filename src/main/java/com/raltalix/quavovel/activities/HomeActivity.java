/*
 * Home screen listing the current event's functions. A tapped row opens a screen chosen by the
 * function's type, after the application object gets the first chance to handle the click. While
 * the screen is started, a local broadcast receiver reacts to push events. The "opened" actions
 * show the message or chat through SplashActivity's static helpers, and every other action
 * refreshes the unread counter. The counter is also refreshed on each resume. The receiver is
 * registered in onStart and unregistered in onStop, so broadcasts arrive only while the screen is
 * visible.
 */
package com.raltalix.quavovel.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvezo.pushnotifications.callbacks.AsyncCallback;
import com.garvezo.pushnotifications.dto.MessagesCount;
import com.garvezo.pushnotifications.providers.PushProvider;
import com.raltalix.quavovel.R;
import com.raltalix.quavovel.ThemeSettings;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.domain.models.Evento;
import com.raltalix.quavovel.domain.models.Funzione;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's functions, each opening its screen; the unread push/chat count; listener of the
 * app's local push broadcasts while in front.
 */
public class HomeActivity extends DeaActivity {

    /**
     * Set in onCreate before any refresh can run; refreshUnread hides it when push is not
     * configured and otherwise fills it with the pending total.
     */
    private TextView tvUnread;

    /**
     * Kept in a field so the same receiver object is passed to registerReceiver in onStart and to
     * unregisterReceiver in onStop.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quavovel.action.PUSH_MESSAGE_OPENED".equals(action)) {
                // When the broadcast carries no id the default 0 is passed on, and the helper
                // shows an error toast if no message is found.
                SplashActivity.openPushMessage(HomeActivity.this, intent.getLongExtra("messageId", 0));
            } else if ("com.quavovel.action.CHAT_MESSAGE_OPENED".equals(action)) {
                SplashActivity.openChat(HomeActivity.this, intent.getLongExtra("idUser", 0));
            } else {
                // PUSH_MESSAGE_RECEIVED, CHAT_MESSAGE_RECEIVED, UPDATE_UI
                refreshUnread();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_home);
        getQuavovelContext().startBackgroundWatcher();

        // With no event loaded, the title falls back to the app name.
        Evento evento = getApplicationData().evento();
        ((TextView) findViewById(R.id.tvTitoloHome)).setText(evento != null ? evento.getDenominazione() : getString(R.string.app_name));
        tvUnread = (TextView) findViewById(R.id.tvUnread);

        // A copy, because getFunzioni returns the cached list itself; any change
        // checkFunzioniBeforeRender makes stays off the cached content.
        List<Funzione> funzioni = new ArrayList<>(getApplicationData().getFunzioni());
        getQuavovelContext().checkFunzioniBeforeRender(funzioni);

        ListView lvFunzioni = (ListView) findViewById(R.id.lvFunzioni);
        // simple_list_item_1 inflates a TextView, so the cast holds. Each row's text is set to the
        // function title instead of toString(), and theme colors are reapplied on every call
        // because rows are recycled through convertView.
        lvFunzioni.setAdapter(new ArrayAdapter<Funzione>(this, android.R.layout.simple_list_item_1, funzioni) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setText(getItem(position).getTitolo());
                tv.setTextColor(ThemeSettings.Cell.textColor(getQuavovelContext()));
                tv.setBackground(ThemeSettings.Cell.getBackgroundDrawable(getQuavovelContext()));
                return tv;
            }
        });
        lvFunzioni.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's item, which is the Funzione shown in
                // that row.
                openFunzione((Funzione) parent.getItemAtPosition(position));
            }
        });
        Utility.setAppFont((ViewGroup) findViewById(android.R.id.content), this);
    }

    private void openFunzione(Funzione f) {
        // A true result means the application handled the click itself, so no screen is started
        // here.
        if (getQuavovelContext().handleFunzioneClick(this, f)) {
            return;
        }

        Intent intent;
        // A null type becomes "", because a switch on a null String throws NullPointerException;
        // "" then reaches the default case.
        String tipo = f.getTipo() == null ? "" : f.getTipo();
        switch (tipo) {
            case "AGENDA":
                intent = new Intent(this, AgendaActivity.class);
                intent.putExtra("IdTipoOggetto", f.getIdTipoOggetto());
                intent.putExtra("titolo", f.getTitolo());
                break;
            case "OGGETTI":
                intent = new Intent(this, OggettoListaActivity.class);
                intent.putExtra("IdTipoOggetto", f.getIdTipoOggetto());
                break;
            case "LISTA":
                intent = new Intent(this, OggettoListaActivity.class);
                intent.putExtra("idList", f.getIdList());
                intent.putExtra("titolo", f.getTitolo());
                break;
            case "BOOKMARKS":
                intent = new Intent(this, OggettoListaActivity.class);
                intent.putExtra("bookmarks", "1");
                break;
            case "CHECKIN":
                intent = new Intent(this, BeaconSessionListActivity.class);
                break;
            case "EVENTI":
                Evento evento = getApplicationData().evento();
                intent = new Intent(this, EventiActivity.class);
                // Passes -1 as the client id when no event is loaded.
                intent.putExtra("ID_CLIENTE", evento != null ? evento.getIdCliente() : -1L);
                break;
            case "WEB":
                intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("url", f.getUrl());
                intent.putExtra("titolo", f.getTitolo());
                break;
            default:
                // Unknown types do nothing, and no activity is started.
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavovel.action.PUSH_MESSAGE_RECEIVED");
        filter.addAction("com.quavovel.action.CHAT_MESSAGE_RECEIVED");
        filter.addAction("com.quavovel.action.UPDATE_UI");
        filter.addAction("com.quavovel.action.PUSH_MESSAGE_OPENED");
        filter.addAction("com.quavovel.action.CHAT_MESSAGE_OPENED");
        // Registered on every onStart and paired with the unregister in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnread();
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop(), matching the registration made after
        // super.onStart().
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onStop();
    }

    /** Shows the unread count when push is set up; the count is read on a worker thread. */
    private void refreshUnread() {
        PushProvider provider = getQuavovelContext().getPushProvider();
        // Without push parameters there is nothing to count, so the label is hidden and no request
        // is made.
        if (provider.getPushParams() == null) {
            tvUnread.setVisibility(View.GONE);
            return;
        }
        provider.getMessagesPendingCountAsync(new AsyncCallback<MessagesCount>() {
            @Override
            public void notifyComplete(final MessagesCount count) {
                // The callback may arrive off the main thread, so the label is only touched
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The pending total fills the unread_messages format string, and the label
                        // becomes visible.
                        tvUnread.setText(getString(R.string.unread_messages, count.total));
                        tvUnread.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void notifyError(Exception e) {
                // Failures are only logged, and the label keeps its previous text and visibility.
                e.printStackTrace();
            }
        });
    }
}
