/*
 * Shows a list of objects in one of three modes picked from the launching intent: the user's
 * bookmarks, all objects of one object type sorted by a field the data marks, or a comma-separated
 * list of object ids. In every mode the rows are plain maps handed to Utility.buildObjectList,
 * which fills the body layout and returns the ListView. A search box filters through the list
 * adapter. In bookmark mode, long-pressing rows collects them into mBookmarksId and the delete
 * button removes them through EvtUserBookmarkService. A GoogleApiClient built at the end of
 * onCreate reports the page to App Indexing between onStart and onStop.
 */
package com.raltalix.quavovel.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.raltalix.quavovel.R;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.common.types.OnCallback;
import com.raltalix.quavovel.data.bookmarks.EvtUserBookmarkService;
import com.raltalix.quavovel.data.bookmarks.EvtUserBookmarkType;
import com.raltalix.quavovel.domain.models.EvtUserMinimal;
import com.raltalix.quavovel.domain.models.FsEntry;
import com.raltalix.quavovel.domain.models.TipoOggetto;
import com.raltalix.quavovel.domain.services.EvtUserMinimalService;
import com.raltalix.quavovel.synchro.IoUtils;
import com.raltalix.quavovel.synchro.PositionPreserveMap;
import com.raltalix.quavovel.ui.adapters.TypefacedDynamicAdapter;
import com.raltalix.quavovel.ui.components.fontawesome.TextAwesome;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OggettoListaActivity extends DeaActivity {
    /**
     * Container that Utility.buildObjectList fills with the list; looked up once in onCreate.
     */
    private LinearLayout bodyLayout;
    /**
     * Set once the list is built; the search watcher and the delete handlers read its adapter when
     * they run.
     */
    private ListView listView = null;
    /**
     * Rows picked by long-press in bookmark mode, each an "id"/"tipo" map; only bookmarks()
     * creates it, and it is cleared after a successful delete.
     */
    private List<Map<String, Object>> mBookmarksId;
    /**
     * Client used for App Indexing.
     */
    private GoogleApiClient client;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_oggetto_list);

        bodyLayout = (LinearLayout)findViewById(R.id.llOggettoListaBody);

        // The note view is shown only for this one event id.
        if(getApplicationData().ID_EVENTO()==356){
            findViewById(R.id.tv_nota).setVisibility(View.VISIBLE);
        }

        try {
            List<Map<String, Object>> listaOggetti = null;
            TipoOggetto tipoOggetto = null;
            long idTipoOggetto = 0;
            // The "bookmarks" extra only needs to be present; its value is never read.
            if (getIntent().getStringExtra("bookmarks") != null) {
                listaOggetti = bookmarks();
                // bookmarks() returns null after it has started another activity, so the rest of
                // the setup is skipped; client then stays null.
                if(listaOggetti == null){
                    return;
                }
            } else {
                // A type id of 0 or less means no type was given, so the idList branch is used.
                idTipoOggetto = getIntent().getLongExtra("IdTipoOggetto", 0);
                if (idTipoOggetto > 0) {
                    tipoOggetto = getApplicationData().findTipoOggetto(idTipoOggetto);
                    // With an unknown type id, setup stops here and the screen stays empty.
                    if (tipoOggetto == null)
                        return;

                    TextView tvTitle = (TextView) findViewById(R.id.tvTitoloList);
                    tvTitle.setText(tipoOggetto.getNomeTipoOggetto());
                    // The tag marks the title view, presumably for Utility.setAppFont.
                    tvTitle.setTag("@@titolo");

                    listaOggetti = tipoOggetto.getOggetti();
                    // The default sort is ascending on "Id". Only the first row's keys are
                    // scanned: a key containing "ordineLista" whose value is true names the field
                    // before "@@", and "<field>@@tipoOrdinamento" gives the direction. Example:
                    // "Data@@ordineLista"=true with "Data@@tipoOrdinamento"="DESC" sorts by
                    // "Data", newest first.
                    String campoOrdinamento = "Id";
                    boolean ordine = true;
                    if (listaOggetti.size() > 0) {
                        for (String field : listaOggetti.get(0).keySet()) {
                            if (field.contains("ordineLista")) {
                                // The cast assumes the marker value is a Boolean; anything else
                                // throws and ends up in the outer catch.
                                if ((Boolean) listaOggetti.get(0).get(field)) {
                                    campoOrdinamento = field.substring(0, field.indexOf("@@"));
                                    ordine = listaOggetti.get(0).get(campoOrdinamento + "@@tipoOrdinamento").toString().equalsIgnoreCase("ASC");
                                    break;
                                }
                            }
                        }
                    }
                    // Final copies so the anonymous comparator can capture them.
                    final boolean asc = ordine;
                    final String field = campoOrdinamento;


                    // Sorts the type's own list in place, so the order stays in the list that
                    // getOggetti returned.
                    Collections.sort(listaOggetti, new Comparator<Map<String, Object>>() {
                        @Override
                        public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                            // For this event id the marked field is ignored and rows sort by
                            // "COGNOME" text, always ascending.
                            if (getApplicationData().ID_EVENTO() == 111) {
                                return o1.get("COGNOME").toString().compareTo(o2.get("COGNOME").toString());
                            }
                            try {
                                Object v1 = o1.get(field);
                                Object v2 = o2.get(field);
                                // The branch is picked from v1's type only. Numbers go through
                                // BigDecimal of their text, so Integer 2 and Long 10 compare as 2
                                // < 10, where comparing the strings would put "10" first.
                                if (v1 instanceof Number) {
                                    BigDecimal b1 = new BigDecimal(v1.toString());
                                    BigDecimal b2 = new BigDecimal(v2.toString());
                                    if (asc)
                                        return b1.compareTo(b2);
                                    else
                                        return b2.compareTo(b1);
                                } else {
                                    if (v1 instanceof Date) {
                                        Date v1Data = (Date) v1;
                                        Date v2Data = (Date) v2;
                                        if (asc)
                                            return v1Data.compareTo(v2Data);
                                        else
                                            return v2Data.compareTo(v1Data);

                                    } else {
                                        // Any other type is compared by toString text, which is
                                        // case-sensitive.
                                        if (asc)
                                            return v1.toString().compareTo(v2.toString());
                                        else
                                            return v2.toString().compareTo(v1.toString());

                                    }
                                }
                            } catch (Throwable t) {
                            }
                            // Any exception, such as a missing field, makes the pair compare
                            // equal, so those rows keep their relative order.
                            return 0;
                        }
                    });
                } else {

                    // Nothing checks that idList is present: a missing extra or a non-numeric
                    // element throws, and the outer catch shows the download-error toast.
                    String idList = getIntent().getStringExtra("idList");
                    if (getIntent().getStringExtra("titolo") != null) {
                        TextView tvTitle = (TextView) findViewById(R.id.tvTitoloList);
                        tvTitle.setText(getIntent().getStringExtra("titolo"));
                        tvTitle.setTag("@@titolo");
                    }

                    listaOggetti = new ArrayList<Map<String, Object>>();
                    String[] elems = idList.split(",");
                    for (String elem : elems) {
                        long id = Long.parseLong(elem);
                        Map<String, Object> oggetto = getApplicationData().findOggetto(id);
                        // Ids with no matching object are skipped, so the list can be shorter than
                        // idList.
                        if (oggetto != null) {
                            listaOggetti.add(oggetto);
                        }
                    }
                }
            }

            // Applies the app font to the whole window before the list is built.
            Utility.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(),this);

            // idTipoOggetto is still 0 in the bookmark and idList modes.
            listView = Utility.buildObjectList(OggettoListaActivity.this, bodyLayout, listaOggetti, idTipoOggetto, true,false);

            // Selection for delete is wired only in bookmark mode.
            if (getIntent().getStringExtra("bookmarks") != null) {
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Hides the row image and shows a checked-square icon to mark the row as
                        // selected. The row's map is also stored as the image's tag.
                        ImageView v = (ImageView) view.findViewById(R.id.ivDinamicRow);
                        view.findViewById(R.id.rlivDinamicRow).setVisibility(View.VISIBLE);
                        findViewById(R.id.llDelete).setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                        v.setTag(parent.getItemAtPosition(position));

                        TextAwesome faImageView = (TextAwesome) view.findViewById(R.id.ivFaIcon);
                        faImageView.setText(R.string.fa_check_square_o);
                        faImageView.setVisibility(View.VISIBLE);

                        Map<String, Object> oggetto = (Map<String, Object>) parent.getItemAtPosition(position);
                        ((TypefacedDynamicAdapter) parent.getAdapter()).select(oggetto);

                        // Repository rows carry Id 0, so their node id is taken from "fabipdf"
                        // instead.
                        Object idObj = oggetto.get("Id");
                        if (idObj == null || idObj.toString().equalsIgnoreCase("0")) {
                            idObj = oggetto.get("fabipdf");
                        }

                        Map<String,Object> bookmarkMap = new HashMap<String,Object>();
                        bookmarkMap.put("id", idObj);
                        bookmarkMap.put("tipo", oggetto.get("objType"));
                        // Long-pressing the same row again adds a second entry for it.
                        mBookmarksId.add(bookmarkMap);

                        // Re-applies the font, since the row's icon view has just changed.
                        Utility.setAppFont((ViewGroup) view, OggettoListaActivity.this);

                        // Returning true consumes the long-press, so no normal click follows it.
                        return true;
                    }
                });
            }

            EditText etSearch = (EditText) findViewById(R.id.etSearch);
            // Search is hidden for lists of ten rows or fewer. Filtering is left to the adapter's
            // Filter.
            if (listaOggetti.size() <= 10) {
                etSearch.setVisibility(View.GONE);
            }
            // For this event and type pair the search box is always hidden.
            if ((getApplicationData().ID_EVENTO() == 386 && tipoOggetto != null)) {
                if (tipoOggetto.getIdTipoOggetto() == 6585) {
                    etSearch.setVisibility(View.GONE);
                }
            }
            // Only afterTextChanged acts, passing the box's text to the adapter's filter.
            etSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ((TypefacedDynamicAdapter) listView.getAdapter()).getFilter().filter(s);
                }
            });

            // Sends all selected rows to the bookmark service in one call and drops them from the
            // adapter.
            View ivDelete = findViewById(R.id.ivDelete);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.llDelete).setVisibility(View.GONE);
                    List<Map<String,Object>> bookmarks = new ArrayList<Map<String, Object>>();

                    for (Map<String,Object> bookmarkMap : mBookmarksId){
                        try {
                            Object tipo = bookmarkMap.get("tipo");
                            Object idObj = bookmarkMap.get("id");
                            // Entries lacking a type or an id are skipped. An entry is sent with
                            // its own type only when its id parses as a positive long; otherwise
                            // it is sent as Repository. A node id like "a1b2" stays 0 and goes as
                            // Repository.
                            if (tipo != null && idObj!=null) {
                                String bookType = EvtUserBookmarkType.Repository.toString();
                                long id = 0;
                                try {
                                    id = Long.parseLong(idObj.toString());
                                }catch (Exception e){}
                                if(id>0) {
                                    bookType = tipo.toString();
                                }
                                Map<String,Object> mapBook = new HashMap<String, Object>();
                                mapBook.put("id",idObj);
                                mapBook.put("tipo",bookType);
                                bookmarks.add(mapBook);

                                ((TypefacedDynamicAdapter) listView.getAdapter()).deleteItem(idObj.toString());
                            }
                        }catch (Exception ex){ex.printStackTrace();}
                    }

                    // The wait dialog stays up until the service callback runs.
                    final ProgressDialog dlg = Utility.showWaitDialog(OggettoListaActivity.this,true);

                    EvtUserBookmarkService.setBookmarks(getQuavovelContext(),
                            bookmarks,
                            false,
                            new OnCallback() {
                                @Override
                                public void dispatch(Object result, boolean isSuccess, Exception error) {
                                    dlg.dismiss();
                                    // On success, every selected id is removed from the adapter a
                                    // second time. Setting the same adapter again makes the list
                                    // redraw, and the selection is then emptied. On failure,
                                    // mBookmarksId keeps its entries.
                                    if(isSuccess) {
                                        for(Map<String,Object> element : mBookmarksId) {
                                            Object id = element.get("id");
                                            if(id==null) continue;
                                            ((TypefacedDynamicAdapter) listView.getAdapter()).deleteItem(id.toString());
                                        }
                                        listView.setAdapter(listView.getAdapter());
                                        mBookmarksId.clear();
                                    }
                                }
                            });
                }
            });
        } catch (Exception ex) {
            // Any failure during setup ends here with a download-error toast.
            ex.printStackTrace();
            Utility.showToast(this, getString(R.string.download_error));
        }

        // Built last, so an early return above leaves client null, which onStart and onStop check
        // for.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
	
	public List<Map<String, Object>> bookmarks(){
		// For this event id, bookmarks open an HTML page instead, and null tells onCreate to stop.
		if(getApplicationData().ID_EVENTO() == 679){
			Intent intent = new Intent(this,HtmlActivity.class);
	    	intent.putExtra("url", "http://events.example/scrivici.aspx");
	    	intent.putExtra("titolo", "Scrivi a Example");

	    	startActivity(intent);
			return null;
		}
		
		// The selection list exists only in bookmark mode.
		mBookmarksId = new ArrayList<Map<String, Object>>();		
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitoloList);
		tvTitle.setText(getString(R.string.bookmarks));
		tvTitle.setTag("@@titolo");

		// Each stored bookmark map has a "tipo" and an "id". Oggetto ids are looked up as objects,
		// ViewProfile ids are matched against stored users, and any other type is treated as a
		// file-repository node id.
		List<Map<String,Object>> bookmarks = IoUtils.readBookmarks(getQuavovelContext(), false);
		
		List<Map<String, Object>> rv = new ArrayList<Map<String, Object>>();
		for(Map<String,Object> bookmark : bookmarks){
			// bookmark.get("tipo") must not be null, or this call throws.
			if(bookmark.get("tipo").equals(EvtUserBookmarkType.Oggetto.toString())){
				long id = Long.parseLong(""+bookmark.get("id"));
				Map<String, Object> oggetto = getApplicationData().findOggetto(id);
				if (oggetto != null) {
					rv.add(oggetto);
				}
			}
			else if(bookmark.get("tipo").equals(EvtUserBookmarkType.ViewProfile.toString())){
				long id = Long.parseLong(""+bookmark.get("id"));

				// This map is never added to rv; only userMap below is.
				Map<String, Object> oggetto = new HashMap<String, Object>();
				oggetto.put("Id", id);
				try {
					EvtUserMinimalService svc = getQuavovelContext().getService(EvtUserMinimalService.class);
					// Loads all stored users and scans them one by one for the bookmarked id.
					List<EvtUserMinimal> users = svc.loadFromDb();
					EvtUserMinimal profileUser = null;
					for (EvtUserMinimal user : users) {
						if (user.getId() == id) {
							profileUser = user;
							break;
						}
					}
					if (profileUser != null) {
						// Builds a one-field row in the key format the list builder reads:
						// "titolo" holds the full name, and "field@@flag" keys mark it as title,
						// preview, left-aligned text. objType is what the long-press handler later
						// sends as the bookmark type.
						PositionPreserveMap userMap = new PositionPreserveMap();
						userMap.put("titolo", profileUser.getFullName());
						userMap.put("Id", profileUser.getId());
						userMap.put("titolo@@titolo", true);
						userMap.put("titolo@@preview", true);
						userMap.put("titolo@@allineamento", "L");
						userMap.put("titolo@@type", "TESTO");
						userMap.put("objType", EvtUserBookmarkType.ViewProfile.toString());
						rv.add(userMap);
					}
				}
				catch (Exception ex){
				}
			}
			else {
                String nodeId = ""+bookmark.get("id");
                PositionPreserveMap fsmap = new PositionPreserveMap();
                // When a repository exists, the row is added even if no entry matched, and then
                // the map is empty. Otherwise it shows the first entry's description. The node id
                // sits in a hidden "fabipdf" field with Id 0L, which is why the long-press handler
                // falls back to "fabipdf".
                if (getApplicationData().getRepository() != null) {
                    List<FsEntry> entries = getApplicationData().findFsEntry(nodeId);
                    if(entries!=null && entries.size()>0) {
                        fsmap.put("titolo", entries.get(0).getDescrizione());
                        fsmap.put("Id", 0l);
                        fsmap.put("titolo@@titolo", true);
                        fsmap.put("titolo@@preview", true);
                        fsmap.put("titolo@@allineamento", "L");
                        fsmap.put("titolo@@type", "TESTO");
                        fsmap.put("fabipdf@@preview", false);
                        fsmap.put("fabipdf@@invisible", true);
                        fsmap.put("fabipdf", nodeId);
                        fsmap.put("objType", EvtUserBookmarkType.Repository.toString());
                    }
                    rv.add(fsmap);
                }
                else if (getApplicationData().getOggetti() != null) {
                    oggetti:
                    for (Map<String, Object> obj : getApplicationData().getOggetti()) {
                        Set<String> keys = obj.keySet();
                        for (String key : keys) {
                            if (obj.get(key).toString().endsWith(nodeId)) {
                                rv.add(obj);
                                break oggetti;
                            }
                        }
                    }
                }
            }
		}
		return rv;
	}

    @Override
    public void onBackPressed() {
        // When the screen was opened from login, Back starts HomeActivity instead of popping this
        // activity.
        if(getIntent().getBooleanExtra("fromLogin",false)){
            Intent myIntent = new Intent(OggettoListaActivity.this,HomeActivity.class);
            startActivity(myIntent);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean showHeaderImage() {
        return true;
    }

    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction() {
        // Describes this screen as a fixed Thing with a fixed name and URL for App Indexing.
        Thing object = new Thing.Builder()
                .setName("OggettoLista Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        // Reports a completed schema.org view action on that Thing.
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // client is null when onCreate returned early.
        if(client!=null) {
            // Connects before starting the indexing action; onStop ends the action before
            // disconnecting, in the reverse order.
            client.connect();
            AppIndex.AppIndexApi.start(client, getIndexApiAction());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(client!=null) {
            AppIndex.AppIndexApi.end(client, getIndexApiAction());
            client.disconnect();
        }
    }
}
