/*
 * Lists the beacon check-in sessions held in application data and sends the user to the status
 * screen of the one they pick. Each time the activity starts, onStart counts the active sessions:
 * with none it only sets a message, with one it skips the list and opens that session at once, and
 * with several it fills the list through BeaconSessionAdapter. A row tap and the single-session
 * shortcut both route through LoginActivity when no user id is set, passing the status screen's
 * class name so the session can be opened after login.
 */
package com.raltalix.quavovel.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalix.quavovel.R;
import com.raltalix.quavovel.ThemeSettings;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.domain.models.SessioneCheckin;

import java.util.List;

public class BeaconSessionListActivity extends DeaActivity
{
    private TextView tvTitolo;
    private ListView lvList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_list);

        lvList = (ListView) findViewById(R.id.lvList);
        tvTitolo = (TextView) findViewById(R.id.tvTitoloList);

        // An ID_USER of zero or less counts as no logged-in user, so the tap opens LoginActivity
        // and names BeaconLoginStatusActivity in the "clazz" extra instead of opening the status
        // screen directly.
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SessioneCheckin checkin = (SessioneCheckin) parent.getItemAtPosition(position);
                Intent intent;
                if (getQuavovelContext().getApplicationData().ID_USER()<=0)
                {
                    intent = new Intent(BeaconSessionListActivity.this, LoginActivity.class);
                    intent.putExtra("clazz", BeaconLoginStatusActivity.class.getName());
                }
                else
                    intent = new Intent(BeaconSessionListActivity.this, BeaconLoginStatusActivity.class);
                // Both branches carry the session id under "idSessione", so the status screen
                // receives it whether or not login comes first.
                intent.putExtra("idSessione", checkin.getId());
                startActivity(intent);
            }
        });
        Utility.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The list is read in onStart rather than onCreate, so returning to this screen reloads
        // the sessions and rebuilds the adapter with current logged-in states.
        List<SessioneCheckin> checkins = getQuavovelContext().getApplicationData().getSessioniAttiveCheckinBeacon();

        // With no sessions, only the title changes and the list keeps whatever adapter it had
        // before.
        if(checkins.isEmpty())
        {
            tvTitolo.setText(R.string.no_sessions_available);
            return;
        }
        else if( checkins.size() == 1)
        {
            SessioneCheckin checkin = checkins.get(0);
            if (getQuavovelContext().getApplicationData().ID_USER()<=0)
            {
                Intent intent = new Intent(BeaconSessionListActivity.this, LoginActivity.class);
                intent.putExtra("clazz", BeaconLoginStatusActivity.class.getName());
                intent.putExtra("idSessione", checkin.getId());
                startActivity(intent);
                finish();
            }
            else
            {
                Intent intent = new Intent(BeaconSessionListActivity.this, BeaconLoginStatusActivity.class);
                intent.putExtra("idSessione", checkin.getId());
                startActivity(intent);
                finish();
            }
        }
        else
        {
            tvTitolo.setText(R.string.session_list);
            lvList.setAdapter(new BeaconSessionAdapter(checkins));
        }
    }
    /**
     * Passes resource id 0 to the superclass because getView inflates its own row layout and never
     * uses the default one.
     */
    private class BeaconSessionAdapter extends ArrayAdapter<SessioneCheckin>
    {
        private BeaconSessionAdapter(List<SessioneCheckin> sessions)
        {
            super(BeaconSessionListActivity.this, 0, sessions);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ViewHolder holder;

            // Inflates a row only when there is no recycled view; the holder stored in the tag
            // saves repeating findViewById for reused rows.
            if (view == null)
            {
                view = getLayoutInflater().inflate(R.layout.com_raltalix_session_row_layout, null);
                holder = new ViewHolder();
                holder.tvNome = (TextView) view.findViewById(R.id.tvNome);
                holder.ivImage = (ImageView)view.findViewById(R.id.ivImage);

                view.setTag(holder);
            }
            else
                holder = (ViewHolder) view.getTag();

            SessioneCheckin checkin = getItem(position);

            // A null item hides both views instead of showing stale text from a recycled row.
            if (checkin != null)
            {
                holder.tvNome.setText(checkin.getNome());
                // The icon is red while this session is not beacon-logged and green once
                // isBeaconLogged reports it for this session id.
                if ( ! getQuavovelContext().getApplicationData().isBeaconLogged(checkin.getId()))
                    holder.ivImage.setImageResource(R.drawable.red);
                else
                    holder.ivImage.setImageResource(R.drawable.verde);

                holder.tvNome.setVisibility(View.VISIBLE);
                holder.ivImage.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tvNome.setVisibility(View.GONE);
                holder.ivImage.setVisibility(View.GONE);
            }

            Drawable backgroundDrawable = ThemeSettings.Cell.getBackgroundDrawable(getQuavovelContext());
            // From API level M the code calls setBackground, and below that the older
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                view.setBackground(backgroundDrawable);
            } else
            {
                view.setBackgroundDrawable(backgroundDrawable);
            }

            // Text colour is applied on every bind because a recycled row may come from an earlier
            // binding.
            Utility.setViewGroupTextColor((ViewGroup) view, ThemeSettings.Cell.textColor(getQuavovelContext()));
            return view;
        }
    }
    /**
     * Static, so it holds no reference to the activity; it only caches the two child views of a
     * row.
     */
    private static class ViewHolder
    {
        TextView tvNome;
        ImageView ivImage;
    }
}
