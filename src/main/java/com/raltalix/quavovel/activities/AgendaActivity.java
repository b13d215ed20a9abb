/*
 * Groups appointments into per-day lists keyed by formatted date text, sorts each list by time,
 * and orders the days by their earliest appointment. It then shows one day at a time in a
 * ListView. currentDateIdx indexes appDates and is moved by the back/next buttons or, in tabbed
 * mode, by a row of date buttons built from appDates. Each move calls populate, which builds a
 * fresh adapter for that day. The search field filters the current adapter, and tapping a row
 * opens MessaggioActivity for that appointment.
 */
package com.raltalix.quavovel.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalix.quavovel.FontSettings;
import com.raltalix.quavovel.R;
import com.raltalix.quavovel.ThemeSettings;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.domain.models.Appuntamento;
import com.raltalix.quavovel.ui.adapters.AgendaListContentAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaActivity extends DeaActivity {

	private EditText etSearch;
	private ListView lvAgenda;

	/**
	 * Index into appDates of the day on screen; the click handlers keep it within
	 * 0..appDates.size()-1.
	 */
	private int currentDateIdx;

		/**
		 * Day label to that day's appointments; its keys are exactly the strings held in appDates.
		 */
		private Map<String, List<Appuntamento>> appuntamenti;
	/**
	 * Day labels in display order, filled from the map's keys and sorted below.
	 */
	private List<String> appDates;
	private View.OnClickListener onDateClickListener;

	public static final int REQUEST_PERMISSION_READ_WRITE_CALENDAR = 1;

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.com_raltalix_agenda);

		etSearch = (EditText) findViewById(R.id.etSearch);

		TextView tvTitolo = findViewById(R.id.tvTitolo);
		String titolo = getIntent().getStringExtra("titolo");
		if (titolo != null) {
			tvTitolo.setText(titolo);
			tvTitolo.setGravity(Gravity.CENTER_HORIZONTAL);
			tvTitolo.setVisibility(View.VISIBLE);
		} else
			tvTitolo.setVisibility(View.GONE);

		boolean tabbedAgenda = getConfigConstants().TABBED_AGENDA;

		appuntamenti = new HashMap<>();
		
		// The map is filled one of three ways: a single appointment by id, every appointment in
		// tabbed mode, or the agenda for an object type. If none applies, it stays empty.
		if (getIntent().hasExtra("IdAppuntamento")) {

			// Locale short date format, so the key text depends on the device locale.
			SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(AgendaActivity.this);

			long id = getIntent().getLongExtra("IdAppuntamento", 0);
			Appuntamento a = getQuavovelContext().getApplicationData().findAppuntamentoInAgenda(id);


			// When the id matches no appointment the map stays empty, so populate is never called
			// and the list stays blank.
			if (a != null) {
				String data = sdf.format(a.getDataOra().getTime());
				if (!appuntamenti.containsKey(data)) {
					appuntamenti.put(data, new ArrayList<Appuntamento>());
				}
				appuntamenti.get(data).add(a);
			}
		} else {
			long idTipoOggetto = getIntent().getLongExtra("IdTipoOggetto", 0);
			
			if (tabbedAgenda) {
				List<Appuntamento> all = getApplicationData().findAllAppuntamenti(idTipoOggetto);
				for (Appuntamento a : all) {
					// Tabbed keys hold only day and abbreviated month, with no year, and the same
					// text becomes the button label.
					String data = new SimpleDateFormat("dd MMM").format(a.getDataOra().getTime());
					if (!appuntamenti.containsKey(data)) {
						appuntamenti.put(data, new ArrayList<Appuntamento>());
					}
					appuntamenti.get(data).add(a);
				}
			}
			else if (getIntent().hasExtra("IdTipoOggetto")) {
			
				SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(AgendaActivity.this);

				List<Appuntamento> all = getQuavovelContext().getApplicationData().findAgenda(idTipoOggetto);
				
				//Creo la mappa data => appuntamento
				for (Appuntamento a: all) {
					String data = sdf.format(a.getDataOra().getTime());
					
					if (!appuntamenti.containsKey(data)) {
						appuntamenti.put(data, new ArrayList<Appuntamento>());
					}
					appuntamenti.get(data).add(a);
				}
			}
		}
		
		appDates = new ArrayList<>();

		//Ora riordino gli appuntamenti per ora
		for (String k:appuntamenti.keySet()) {
			appDates.add(k);
			Collections.sort(appuntamenti.get(k), new Comparator<Appuntamento>() {
				@Override
				public int compare(Appuntamento appuntamento, Appuntamento t1) {
					return appuntamento.getDataOra().getTime().compareTo(t1.getDataOra().getTime());
				}
			});
		}
		
		//Ora riordino tutte le date, per la data del loro primo appuntamento
		Collections.sort(appDates, new Comparator<String>() {
			@Override
			public int compare(String s, String t1) {
				return appuntamenti.get(s).get(0).getDataOra().compareTo(appuntamenti.get(t1).get(0).getDataOra());
			}
		});
		
		currentDateIdx = 0;

		findViewById(R.id.btnBackAgenda).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// At the first day the decrement is undone and the tap is ignored, so the index
				// never goes negative.
				currentDateIdx--;
				if (currentDateIdx<0) {
					currentDateIdx++;
					return;
				}
		
				populate();
			}
		});
		findViewById(R.id.btnNextAgenda).setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same guard at the other end: at the last day the tap is ignored.
				currentDateIdx++;
				if (currentDateIdx >= appDates.size()) {
					currentDateIdx--;
					return;
				}
				
				populate();
			}
		});

		Utility.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), this);

		// Tabbed mode swaps the back/next row for the scrolling date buttons.
		if (tabbedAgenda) {
			findViewById(R.id.rlAgendaBackAndNext).setVisibility(View.GONE);
			buildNewDateNavigator();
		}
		
		// populate reads appDates.get(currentDateIdx), so it only runs when there is at least one
		// day.
		if (!appuntamenti.isEmpty()) {
			populate();
		}

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// lvAgenda is assigned only by populate, so typing before any day is shown does
				// nothing.
				if (lvAgenda == null) {
					return;
				}
				try {
					((AgendaListContentAdapter) lvAgenda.getAdapter()).getFilter().filter(s);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * Adds one button per day, in appDates order, with the button's tag set to its index. Sizes
	 * scale with screen density: at density 2 the margin is 10 px, the height 90 px and the width
	 * round(90 × 2.1) = 189 px.
	 */
	private void buildNewDateNavigator() {
		LinearLayout llDates = (LinearLayout) findViewById(R.id.ll_dates);
		HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv_dates);
		hsv.setVisibility(View.VISIBLE);
		
		onDateClickListener = new OnDateClickListener();
		
		int margin = Math.round(5 * Utility.getDensity(this));
		int height = Math.round(45 * Utility.getDensity(this));
		int width = Math.round(height * 2.1f);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
		llp.setMarginEnd(margin);

		for (int j=0; j<appDates.size(); j++) {
			
			Button btnDate = new Button(this);
			btnDate.setText(appDates.get(j).toLowerCase());
			btnDate.setTextSize(16f);
			btnDate.setTag(j);
	  		// The buttons are created after setAppFont ran on the layout, so they set their own
	  		// typeface here.
	  		btnDate.setTypeface(FontSettings.getFontBold(getQuavovelContext()), Typeface.BOLD);
			btnDate.setLayoutParams(llp);
	  		btnDate.setBackground(ThemeSettings.Cell.getBackgroundDrawable(getQuavovelContext()));
	  		btnDate.setTextColor(ThemeSettings.Cell.textColor(getQuavovelContext()));
	  		btnDate.setOnClickListener(onDateClickListener);
	  		
	  		llDates.addView(btnDate);
		}
		
		// With several days, the first button starts highlighted to match currentDateIdx 0. A
		// single day gets no background and is drawn in the fill colour instead.
		if (llDates.getChildCount()>1) {
			llDates.getChildAt(0).setBackground(ThemeSettings.Cell.getBackgroundDrawableDark(getQuavovelContext()));
		}
		else if (llDates.getChildCount()==1) {
			Button btnDate = (Button)llDates.getChildAt(0);
			btnDate.setBackground(null);
			btnDate.setTextColor(ThemeSettings.Cell.fillColor(getQuavovelContext()));
		}
		
	}

	/**
	 * Resets every date button to the normal background, shows the tapped day, then darkens only
	 * the tapped button.
	 */
	private class OnDateClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			
			LinearLayout llDates = (LinearLayout) findViewById(R.id.ll_dates);
			
			for (int i=0; i<llDates.getChildCount(); i++) {
				llDates.getChildAt(i).setBackground(ThemeSettings.Cell.getBackgroundDrawable(getQuavovelContext()));
			}
			
			// The tag is the day index set when the button was built.
			currentDateIdx = (Integer) v.getTag();
			populate();
			
			v.setBackground(ThemeSettings.Cell.getBackgroundDrawableDark(getQuavovelContext()));
		}
	}

	/**
	 * Refreshes the date label and hides back or next at either end of appDates. It clears the
	 * search, shows the search field only when the day has more than 10 appointments, and installs
	 * a new adapter. Any exception, for example an index outside appDates, is printed and the
	 * screen is left as it was.
	 */
	private void populate() {
		try {
			TextView tvDataAgenda = findViewById(R.id.tvDataAgenda);
			tvDataAgenda.setText(appDates.get(currentDateIdx));

			if(getApplicationData().ID_EVENTO() == 849){
				tvDataAgenda.setVisibility(View.GONE);
			}

			if (currentDateIdx == 0)
				findViewById(R.id.btnBackAgenda).setVisibility(View.GONE);
			else
				findViewById(R.id.btnBackAgenda).setVisibility(View.VISIBLE);
			
			if (currentDateIdx == appDates.size()-1)
				findViewById(R.id.btnNextAgenda).setVisibility(View.GONE);
			else
				findViewById(R.id.btnNextAgenda).setVisibility(View.VISIBLE);
		
			List<Appuntamento> items = appuntamenti.get(appDates.get(currentDateIdx));

			// Clearing the text fires afterTextChanged, which filters the adapter still attached
			// from the previous day before the new one is set.
			etSearch.setText("");
			if (items.size() > 10) {
				etSearch.setVisibility(View.VISIBLE);
			} else {
				etSearch.setVisibility(View.GONE);
			}

			lvAgenda = (ListView) findViewById(R.id.lvAgenda);
			AgendaListContentAdapter adapter = new AgendaListContentAdapter(getQuavovelContext(), R.layout.com_raltalix_agenda_row_layout, items, this, new Handler());

			lvAgenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
					itemSelected((Appuntamento) parent.getItemAtPosition(position));
				}
			});

			lvAgenda.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// The calendar request code is taken here and not passed to the superclass.
			case REQUEST_PERMISSION_READ_WRITE_CALENDAR:

				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The body is sent only when the detail, with its HTML stripped and trimmed, is longer than 5
	 * characters; otherwise the extra is null. The subject falls back to getTesto when there is no
	 * title.
	 */
	public void itemSelected(Appuntamento a) {
		String body = null;
		if (a.getDettaglio() != null && Html.fromHtml(a.getDettaglio()).toString().trim().length() > 5) {
			body = a.getDettaglio().trim();
		}

		Intent intent = new Intent(AgendaActivity.this, MessaggioActivity.class);
		intent.putExtra("subject", a.getTitolo() == null ? a.getTesto():a.getTitolo());
		intent.putExtra("body", body);
		try {
			// idAppuntamento is added only for object types marked as rating. Any exception from
			// the lookup just leaves it out.
			if (getQuavovelContext().getApplicationData().findTipoOggetto(a.getIdTipoOggetto()).isRating()) {
				intent.putExtra("idAppuntamento", a.getId());
			}
		}catch (Exception e){}
		startActivity(intent);
	}

}
