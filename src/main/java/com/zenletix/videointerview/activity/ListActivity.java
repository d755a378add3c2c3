/*
 * Shows a searchable pick list and returns the user's choice to the caller through setResult. The
 * list type comes from the "field_type" intent extra, which picks one of three modes. The
 * suggestion modes (employCur, compCur, collegeName) list plain strings. phonebookContacts loads
 * phone numbers and email addresses in the background and allows up to five checked entries. Every
 * other type lists reference data from RefDataAccess. Each mode creates its own adapter, and
 * onQueryTextChange and the Done menu item branch on the same fieldType to reach that adapter, so
 * fieldType must be set in getListFromDB before either callback runs.
 */
package com.zenletix.videointerview.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.adapter.ItemSelectedAdapter;
import com.zenletix.videointerview.adapter.ListAdapter;
import com.zenletix.videointerview.adapter.TextSuggestionAdapter;
import com.zenletix.videointerview.model.Item;
import com.zenletix.videointerview.model.RefDataAccess;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.views.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Implements OnQueryTextListener so that initialiseSearchView can register this activity as the
 * listener of the search field.
 */
public class ListActivity extends Activity implements SearchView.OnQueryTextListener {

    /**
     * Reference-data adapter; created only outside the suggestion and contact modes.
     */
    ListAdapter adapter;
    RefDataRes.Data data;
    ListView listView;
    /**
     * Mode key read from the intent; every branch in this class compares it case-insensitively.
     */
    String fieldType;
    public HashSet<RefDataRes.Data> list = new HashSet<>();
    /**
     * Created only in the three suggestion modes.
     */
    TextSuggestionAdapter textSuggestionAdapter;
    /**
     * Latest query text, which the Done action returns as the typed answer.
     */
    String searchText;
    /**
     * Contact rows built by LoadContactsAyscn and shared with ItemSelectedAdapter, so filtering
     * and checking act on these same Item objects.
     */
    private ArrayList<Item> itemList = new ArrayList<>();
    /**
     * Created only after contacts finish loading, in populateContacts.
     */
    ItemSelectedAdapter itemSelectedAdapter;
    Menu menu;
    /**
     * Details (digits or email addresses) of checked contacts; the click handler stops additions
     * once more than five rows are checked.
     */
    ArrayList<String> chosenContacts = new ArrayList<>(5);
    /**
     * Details passed in by the caller under "Contacts"; null when that extra is absent.
     */
    private ArrayList<String> selectedContactList = new ArrayList<>();
    /**
     * Number of checked rows, recomputed on every tap.
     */
    int count=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before getListFromDB, which looks up views by id in this layout.
        setContentView(R.layout.activity_list);
        //Loading and populating useful data for list
        getListFromDB();
    }

    //action bar changes
    public void updateActionBar(String screenName) {
        // Any exception while styling the bar is logged to Crashlytics instead of ending the
        // activity; the status bar is still updated afterwards.
        try {
            if (getActionBar() != null) {
                getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

                getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_action_bar));

                SpannableString s = new SpannableString(screenName);
                s.setSpan(new CustomTextView(getBaseContext()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                // Looks up the platform's own title view by resource name; the null check below
                // skips recoloring when no such view is found.
                int titleId = getResources().getIdentifier("action_bar_title", "id", "android");

                TextView abTitle = (TextView) findViewById(titleId);
                if (abTitle != null) {
                    abTitle.setTextColor(Color.WHITE);
                }

                getActionBar().setTitle(s);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        updateStatusBar();
    }

    @SuppressLint("NewApi")
    private void updateStatusBar() {
        // setStatusBarColor exists only from API 21, hence this check and the NewApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void getListFromDB() {
        Intent intent = getIntent();
        fieldType = intent.getStringExtra("field_type");
        // Unchecked cast of the serializable extra; the result is null if the caller sent no
        // "Contacts".
        selectedContactList = (ArrayList<String>) intent.getSerializableExtra("Contacts");
        RefDataAccess refDataAccess = new RefDataAccess(getBaseContext());
        ArrayList<RefDataRes.Data> dataList ;
        ArrayList<String> currentEmployerList ;
        if (CommonUtil.checkNull(fieldType)) {

            String refName = refDataAccess.getRefFieldName(fieldType);
            // Current company - populate with the suggestion list
            if ("employCur".equalsIgnoreCase(fieldType) || "compCur".equalsIgnoreCase(fieldType) || "collegeName".equalsIgnoreCase(fieldType)) {
                updateActionBar("Type " + refName);
                currentEmployerList = refDataAccess.getTextSuggestDataListFromDB(fieldType);
                populateCurrentEmployerList(currentEmployerList);
                if("compCur".equalsIgnoreCase(fieldType))
                {
                    TextView txtEmptyList = (TextView) findViewById(R.id.not_found_text);
                    txtEmptyList.setText("Did not find your company?");
                }
                else if("employCur".equalsIgnoreCase(fieldType))
                {
                    TextView txtEmptyList = (TextView) findViewById(R.id.not_found_text);
                    txtEmptyList.setText("Did not find your current Employer?");
                }

            } else if("phonebookContacts".equalsIgnoreCase(fieldType)) {
                updateActionBar("PhoneBook Contacts ");
                LoadContactsAyscn lca = new LoadContactsAyscn();
                lca.execute();
            }
            else {
                updateActionBar("Select " + refName);
                 dataList = refDataAccess.getRefDataListFromDB(fieldType);
                populateList(dataList);
            }
        }
    }

    private void populateContacts() {
        listView = (ListView) findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        itemSelectedAdapter = new ItemSelectedAdapter(this, itemList);
        listView.setAdapter(itemSelectedAdapter);
        // Pre-checks each loaded item whose detail exactly equals one of the caller's entries.
        if (selectedContactList != null && selectedContactList.size() > 0)
        {
            for (final Item item : itemList) {
                for (final String selectedItem : selectedContactList)
                {
                    if (CommonUtil.checkNull(item.getDetail()) && CommonUtil.checkNull(selectedItem))
                        if (item.getDetail().equals(selectedItem))
                            item.setCheckbox(true);
                }
            }
            // chosenContacts becomes the same list object the caller passed, so its entries start out
            // selected and taps change that list.
            chosenContacts = selectedContactList;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
              {
                  @Override
                  public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                     // The ListView has already toggled the tapped row, so count includes its new
                     // state. With four rows checked, checking a fifth gives count 5 and is kept;
                     // checking a sixth gives 6 and is undone.
                     count = 0;
                      SparseBooleanArray checked = listView.getCheckedItemPositions();
                      for(int i=0;i<checked.size();i++)
                      {
                          if(checked.valueAt(i))
                              count++;
                      }
                      // New checked state of the tapped row.
                      boolean b = checked.get(position);
                      final Item hold = itemSelectedAdapter.setCheckBox(position,count,b);
                      // The item's checkbox state, as left by the adapter, picks the branch: add
                      // when checked within the limit, remove when unchecked.
                      if(hold.isCheckbox() && count<=5)
                          chosenContacts.add(hold.getDetail());
                      else if(!hold.isCheckbox())
                          chosenContacts.remove(hold.getDetail());
                      else
                      {
                          // Reached only for a check that pushes count past five; the item, the
                          // ListView and the adapter are all unchecked so the three stay in step.
                          hold.setCheckbox(false);
                          listView.setItemChecked(position,false);
                          itemSelectedAdapter.setCheckBox(position,count,false);
                          Toast.makeText(getBaseContext(),"Sorry you can select only up to 5 people",Toast.LENGTH_SHORT).show();
                      }
                  }
              }

        );
        SearchView searchView = (SearchView) findViewById(R.id.auto_list);
        initialiseSearchView(searchView);
    }

    private void populateCurrentEmployerList(ArrayList<String> stringList) {
        listView = (ListView) findViewById(R.id.list);
        textSuggestionAdapter = new TextSuggestionAdapter(getBaseContext(), stringList);
        listView.setAdapter(textSuggestionAdapter);
        LinearLayout txtEmpty = (LinearLayout) findViewById(R.id.linear_list_empty);
        // The empty layout, attached as the list's empty view, appears when no suggestion rows
        // remain, offering the not-found prompt.
        if("employCur".equalsIgnoreCase(fieldType) || "compCur".equalsIgnoreCase((fieldType)) || "collegeName".equalsIgnoreCase((fieldType)))
        {
            txtEmpty.setVisibility(View.VISIBLE);
            listView.setEmptyView(txtEmpty);
        }
        else
        {
            txtEmpty.setVisibility(View.GONE);
        }
        SearchView searchView = (SearchView) findViewById(R.id.auto_list);
        initialiseSearchView(searchView);
        // One Intent is reused for whichever row is tapped; finish ends the activity after the
        // first tap.
        final Intent intent = new Intent();
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position is looked up in the adapter's own list field, the list
                        // behind the rows it shows.
                        intent.putExtra("RefData", textSuggestionAdapter.list.get(position));
                        intent.putExtra("field_type", fieldType);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
        );

    }

    private void populateList(ArrayList<RefDataRes.Data> dataList) {
        listView = (ListView) findViewById(R.id.list);
        adapter = new ListAdapter(getBaseContext(), dataList, fieldType);
        listView.setAdapter(adapter);
        SearchView searchView = (SearchView) findViewById(R.id.auto_list);
        initialiseSearchView(searchView);
        final Intent intent = new Intent();
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        data = adapter.list.get(position);
                        if (data != null) {
                            // Taps on skills rows return nothing here; skills are returned
                            // together by the Done action.
                            if(!"skills".equalsIgnoreCase(fieldType)) {
                                intent.putExtra("RefData", data);
                                intent.putExtra("field_type", fieldType);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }
        );
    }

    private void initialiseSearchView(SearchView searchView) {
        String txtHint;
        // The compCur/collegeName branch and the default branch set the same hint; only contacts
        // get a different one.
        if("compCur".equalsIgnoreCase(fieldType) || "collegeName".equalsIgnoreCase(fieldType))
        {
            txtHint = getResources().getString(R.string.search_hint_type);
            searchView.setQueryHint(txtHint);
        }
        else if("phonebookContacts".equalsIgnoreCase(fieldType))
        {
            txtHint = "Search Phonebook Contact";
            searchView.setQueryHint(txtHint);
        }
        else {
            txtHint = getResources().getString(R.string.search_hint_type);
            searchView.setQueryHint(txtHint);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the field to this activity's searchable configuration from the SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        // Recolors the platform's internal query text view, found by resource name.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(Color.BLACK);
        textView.setHintTextColor(getResources().getColor(R.color.grey_text));
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = searchView.findViewById(searchPlateId);
        if (searchPlateView != null) {
            // Color 0 is fully transparent, clearing the search plate's default background.
            searchPlateView.setBackgroundColor(0);
        }
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView; the submit button is disabled
        // anyway.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Stored on every keystroke so Done can return the current text even when it matches no
        // row.
        searchText = s;
        if(("employCur".equalsIgnoreCase(fieldType) || "compCur".equalsIgnoreCase(fieldType) || "collegeName".equalsIgnoreCase(fieldType)))
        {
            textSuggestionAdapter.getFilter().filter(s);
            textSuggestionAdapter.notifyDataSetChanged();
        }
        else if("phonebookContacts".equalsIgnoreCase(fieldType))
        {
            // Depends on itemSelectedAdapter, which exists only once the contacts task has
            // finished.
            itemSelectedAdapter.filter(s);
        }
        else
        adapter.getFilter().filter(s);

        // True marks the text change as handled here.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu=menu;
        getMenuInflater().inflate(R.menu.menu_list, menu);
        // These types finish through the Done item, so Done is shown and Close hidden; other types
        // keep the menu resource's defaults.
        if("employCur".equalsIgnoreCase(fieldType) || "phonebookContacts".equalsIgnoreCase(fieldType) || "skills".equalsIgnoreCase(fieldType) || "compCur".equalsIgnoreCase(fieldType) || "collegeName".equalsIgnoreCase(fieldType))
        {
            menu.findItem(R.id.list_done).setVisible(true);
            menu.findItem(R.id.list_close).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.list_close) {
            // Slide animation for leaving, the same one used by back and pause.
            overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_top);
            finish();
        }
        if (id==R.id.list_done)
        {
            if("phonebookContacts".equalsIgnoreCase(fieldType))
            {
                final Intent intent = new Intent();
                // Copied into a fresh ArrayList for the extra, since chosenContacts may be the
                // very list the caller passed in.
                ArrayList<String> arrayList = new ArrayList<>(chosenContacts);
                intent.putExtra("Contacts",arrayList);
                intent.putExtra("field_type",fieldType);
                setResult(RESULT_OK, intent);
                finish();
            }
            else if(!"skills".equalsIgnoreCase(fieldType)) {
                final Intent intent = new Intent();
                // Returns the typed query as a string rather than a list row, which lets users
                // enter a value that is not in the list.
                String stringData = "" + searchText;
                intent.putExtra("RefData", stringData);
                intent.putExtra("field_type", fieldType);
                setResult(RESULT_OK, intent);
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_top);
                finish();
            }
            else if("skills".equalsIgnoreCase(fieldType))
            {
                final Intent intent = new Intent();
                // Returns the whole dataList of the skills adapter at once.
                ArrayList<RefDataRes.Data > arrayList = new ArrayList<>(adapter.dataList);
                intent.putExtra("RefData",arrayList);
                intent.putExtra("field_type", fieldType);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        // Runs after finish as well; finish does not stop the method.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the default back handling finishes the activity.
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_top);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the slide animation also applies when another screen covers this
        // one.
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_top);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills itemList with one Item per distinct detail (phone digits or email address), sorted by
     * name, then builds the contact list on the main thread.
     */
    class LoadContactsAyscn extends AsyncTask<Void, Void, ArrayList<Item>> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Blocks interaction until onPostExecute cancels it.
            pd = ProgressDialog.show(ListActivity.this, "Loading Contacts", "Please Wait");

        }

        @Override
        protected ArrayList<Item> doInBackground(Void... params) {

            // Phone rows, ordered by upper-cased display name.
            Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");

            while (c.moveToNext()) {

                String contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String PhoneDigits = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Keeps only digits, so "+1 (555) 010" becomes "1555010"; numbers that differ only
                // in formatting then share one detail.
                PhoneDigits = PhoneDigits.replaceAll("[^\\d]","");
                itemList.add(new Item(contactName, PhoneDigits, false));

            }
            c.close();

            // Email rows come unsorted; the sort below orders the combined list.
            Cursor c1 = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
            while (c1.moveToNext()) {
                String contactName = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                String phNumber = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));

                itemList.add(new Item(contactName, phNumber, false));
            }

            c1.close();

            // Keyed by detail, so a later row with the same number or address replaces the earlier
            // one and each detail appears once.
            HashMap<String, Item> map = new HashMap<String, Item>();
            for (Item item : itemList) {
                map.put(item.getDetail(), item);

            }

            itemList.clear();

            // HashMap iteration has no defined order, which is why the list is sorted again.
            for (Item item : map.values()) {

                itemList.add(item);

            }
            if (itemList != null) {

                Collections.sort(itemList, new Comparator<Item>() {
                    @Override
                    public int compare(Item item, Item item2) {

                        if (item != null && item2 != null) {

                            // Case-insensitive comparison of names, so "alice" and "Bob" sort a,
                            // b.
                            return (item.getName().compareToIgnoreCase(item2.getName()));

                        } else {

                            return 0;

                        }
                    }
                });

            }

            // Returns the activity's own itemList field, which the adapter built in
            // populateContacts uses.
            return itemList;

        }

        @Override
        protected void onPostExecute(ArrayList<Item> contacts) {
            super.onPostExecute(contacts);
            // onPostExecute runs on the main thread, so it can close the dialog and build the list
            // view here.
            pd.cancel();

            populateContacts();
        }
    }
}
