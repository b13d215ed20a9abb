/*
 * Shows the events of one client, lets the user pick one, stores it as the current event and
 * restarts the app at SplashActivity. When started without a client id and an event id is already
 * stored, it skips the list and goes straight to the splash screen. Otherwise a worker thread
 * calls getData, which logs in, downloads the events, drops the current one, sorts them newest
 * first and caches them, then posts the result to the main thread through a Handler. Picking an
 * event, by tap, password dialog or the single-event shortcut, ends in readAndGo, which stores the
 * event, downloads its parameters in an AsyncTask and clears the task into the splash screen.
 */
package com.raltalix.quavovel.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.R;
import com.raltalix.quavovel.ThemeSettings;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.application.ApplicationData_V2;
import com.raltalix.quavovel.domain.models.Evento;
import com.raltalix.quavovel.synchro.ContentDownloader;
import com.raltalix.quavovel.synchro.IoUtils;
import com.raltalix.quavovel.ui.adapters.EventiContentAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventiActivity extends Activity
{
    /**
     * Kept as a field so its text watcher can filter the event list once the adapter exists.
     */
    private EditText etSearch;

    private Quavovel getQuavovelContext()
    {
        return (Quavovel) getApplicationContext();
    }

    private ApplicationData_V2 getApplicationData()
    {
        return getQuavovelContext().getApplicationData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // -1 is the default when the intent has no "ID_CLIENTE" extra; any other value, including
        // 0, goes on to load the list.
        final long idCliente = getIntent().getLongExtra("ID_CLIENTE", -1);
        if (idCliente == -1)
        {
            // Any exception while reading or storing the event id falls through to the reset below
            // and shows the list.
            try
            {
                long idEvento = getApplicationData().ID_EVENTO();
                if (idEvento > 0)
                {
                    // Writes the stored id back before handing over to SplashActivity with
                    // "no_main" set.
                    getApplicationData().ID_EVENTO(idEvento);
                    final Intent intent = new Intent(this, SplashActivity.class);
                    intent.putExtra("no_main", true);
                    // NEW_TASK together with CLEAR_TASK drops this activity and everything under
                    // it from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    return;
                }
            } catch (Exception ignored) { }
            // Reached when there is no client id and either no positive stored event id or a
            // failure above, so the list opens with no current event.
            getApplicationData().ID_EVENTO(0);
        }
        setContentView(R.layout.com_raltalix_eventi);
        ViewGroup llEventi = (ViewGroup)findViewById(R.id.llEventi);
        Utility.setViewGroupTextColor(llEventi, ThemeSettings.textColorDefault(getQuavovelContext()));

        TextView tvTitoloList = (TextView)findViewById(R.id.tvTitoloList);
        tvTitoloList.setTextColor(getResources().getColor(R.color.customerTextColor));
        etSearch = (EditText) findViewById(R.id.etSearch);

        // Hides every child of the action bar, then shows only the title text.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.actionbar);
        for (int i = 0; i < viewGroup.getChildCount(); i++)
            viewGroup.getChildAt(i).setVisibility(View.GONE);

        viewGroup.findViewById(R.id.app_title).setVisibility(View.VISIBLE);
        ((TextView)viewGroup.findViewById(R.id.app_title)).setText(R.string.app_name);

        ((TextView)findViewById(R.id.tvVersion)).setText(buildVersionNumber());
        ((ImageView)findViewById(R.id.header_image)).setImageResource(R.drawable.customer_header);

        viewGroup.setBackgroundColor(ContextCompat.getColor(this, R.color.customerActionBarColor));
        Utility.setViewGroupTextColor((ViewGroup) findViewById(R.id.actionbar), ContextCompat.getColor(this, R.color.customerActionBarTextColor));

        // The window background is replaced only when the application context supplies a drawable.
        Drawable drawable = getQuavovelContext().getBackgroundDrawable();
        if (drawable != null)
            getWindow().setBackgroundDrawable(drawable);

        try
        {
            final ListView lv = (ListView) findViewById(R.id.lvEventi);

            // Shown before the worker thread starts; the thread's finally block dismisses it
            // whether getData succeeds or throws.
            final ProgressDialog progress = ProgressDialog.show(this, getString(R.string.app_name),
                    getString(R.string.download_data));

            // Created on the main thread during onCreate, so runnables posted to it run where the
            // views may be touched.
            final Handler handler = new Handler();

            etSearch.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {  }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                { }
                @Override
                public void afterTextChanged(Editable s)
                {
                    // Filtering needs the adapter, so text typed before the events arrive is not
                    // applied.
                    if (lv.getAdapter() != null)
                        ((EventiContentAdapter)lv.getAdapter()).getFilter().filter(s);
                }
            });

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        final List<Evento> data = getData(idCliente);
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Null data leaves the list empty.
                                if (data == null)
                                    return;

                                // With exactly one event and DEBUG off, it is chosen
                                // automatically; with DEBUG on, even a single event is listed for
                                // a manual pick.
                                if (data.size() == 1 && ! getApplicationData().DEBUG)
                                {
                                    getApplicationData().ID_EVENTO(data.get(0).getId());
                                    readAndGo(data.get(0));
                                }
                                else
                                {
                                    EventiContentAdapter adapter = new EventiContentAdapter(EventiActivity.this, R.layout.layout_row_eventi, data);
                                    lv.setAdapter(adapter);
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                    finally
                    {
                        progress.dismiss();
                    }
                }
            }).start();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                      {
                                          @Override
                                          public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                                          {
                                              final Evento e = (Evento) adapterView.getAdapter().getItem(position);

                                              // A password is asked for only when all of these
                                              // hold: the event is private, its password is
                                              // non-blank, and the ASK_PWD constant is set; any
                                              // other event is opened straight away.
                                              if (e.isEventoPrivato() &&
                                                      e.getPassword()!=null &&
                                                      e.getPassword().trim().length() > 0 &&
                                                      getQuavovelContext().getConfigConstants().ASK_PWD )
                                              {
                                                  final EditText etPassword = new EditText(EventiActivity.this);
                                                  etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                  etPassword.setHint(R.string.insert_password);

                                                  new AlertDialog.Builder(EventiActivity.this)
                                                          .setTitle(R.string.app_name)
                                                          .setMessage(R.string.insert_password)
                                                          .setCancelable(true)
                                                          .setView(etPassword)
                                                          .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                                          {
                                                              @Override
                                                              public void onClick(DialogInterface dialog, int id)
                                                              {
                                                                  String pwd = etPassword.getText().toString();
                                                                  // Input must be non-blank after trimming and match
                                                                  // ignoring case, so "Summit" is accepted for
                                                                  // "summit"; any mismatch shows a toast and keeps the
                                                                  // user here, and the dialog closes either way.
                                                                  if (pwd.trim().length() > 0 && pwd.equalsIgnoreCase(e.getPassword()))
                                                                  {
                                                                      getApplicationData().ID_EVENTO(e.getId());
                                                                      readAndGo(e);
                                                                  }
                                                                  else
                                                                      Utility.showToast(EventiActivity.this, getString(R.string.invalid_password));
                                                                  dialog.dismiss();
                                                              }
                                                          }).show();
                                              }
                                              else
                                              {
                                                  getApplicationData().ID_EVENTO(e.getId());
                                                  readAndGo(e);
                                              }
                                          }
                                      }
            );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns "v. " followed by the package's versionName, or an empty string if the package
     * lookup throws.
     */
    private String buildVersionNumber()
    {
        String version = "";

        PackageManager manager = getPackageManager();

        try
        {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = "v. " + info.versionName;
        }
        catch (Exception ignored) {}
        return version;
    }

    private void readAndGo(Evento e)
    {
        // The id and event object are stored and onChangeEventAction(false) is called before the
        // download, so the background task reads the parameters of this event.
        getApplicationData().ID_EVENTO(getApplicationContext(), e.getId());
        getApplicationData().setEvento(e);
        getApplicationData().ID_EVENTO(this, e.getId());
        getQuavovelContext().onChangeEventAction(false);

        new AsyncTask<Void, Void, Void>()
        {
            // Each call to readAndGo builds a new task, so the dialog and the read flag belong to
            // that one selection.
            private ProgressDialog progress;
            private boolean read;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progress = Utility.showWaitDialog(EventiActivity.this, true);
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    // Parameters are read first, then the stored event is replaced with the
                    // downloaded copy; read becomes true only if both calls complete without
                    // throwing.
                    ContentDownloader.readParametriEvento(EventiActivity.this);
                    getApplicationData().setEvento(ContentDownloader.readEvento(EventiActivity.this));
                    read = true;
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                progress.dismiss();
                // Push starts on the new event's keys; after a failed read, Splash's download starts it.
                if (read)
                    getQuavovelContext().initPushProvider();
                // The splash screen opens whether or not the read succeeded, again clearing the
                // task.
                final Intent intent = new Intent(EventiActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }.execute();
    }

    /**
     * Runs on the worker thread started in onCreate. It downloads only when the network is
     * connected; in every case it returns what application data holds afterwards, so without a
     * network or after a failed download the previously cached events are returned.
     */
    public List<Evento> getData(long idCliente)
    {
        if (IoUtils.isNetworkConnected(getQuavovelContext()))
        {
            try
            {
                IoUtils.login(this);
                List<Evento> eventi = ContentDownloader.readEventi(idCliente, getApplicationContext());
                // Removes at most one entry, the event that is already current; the break ends the
                // loop right after the removal so the iterator is not advanced over the modified
                // list.
                for (Evento e : eventi)
                {
                    if (e.getId() == getApplicationData().ID_EVENTO())
                    {
                        eventi.remove(e);
                        break;
                    }
                }
                // Compares the second event's date with the first's, giving descending order: an
                // event in March sorts before one in January.
                Collections.sort(eventi, new Comparator<Evento>() {
                    @Override
                    public int compare(Evento evento, Evento evento2)
                    {
                        return evento2.getDataEvento().compareTo(evento.getDataEvento());
                    }
                });
                // Caches the sorted list so the final getEventi call returns this fresh copy.
                getApplicationData().setEventi(eventi);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return getApplicationData().getEventi(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 101 with RESULT_OK, opening HtmlActivity with the returned
        // "data" extra as its "url".
        if (requestCode == 101 && resultCode==RESULT_OK)
        {
            Intent intent = new Intent(this, HtmlActivity.class);
            intent.putExtra("url", data.getStringExtra("data"));
            startActivity(intent);
        }
    }
}
