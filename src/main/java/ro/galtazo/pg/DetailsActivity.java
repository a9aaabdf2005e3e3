/*
 * Shows one SearchResult, passed in the launching Intent under the key "item", as a list of rows.
 * onCreate builds ids, an ordered list of row layout ids. It also fills a local positions array
 * with the row index of each action, using -1 for actions left out because the item lacks the
 * data. The anonymous adapter inflates a view for each row and fills it by layout type; for button
 * rows it picks the action by comparing the row index with positions. setItemBackground and
 * ListItemSelectedListener work together so that only button rows show a selected background when
 * the list's selection moves.
 */
package ro.galtazo.pg;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.daltalio.tools.AndTools;

import java.util.ArrayList;

import ro.galtazo.pg.data.SearchResult;

/**
 * Activity that displays details for an item. At the top the title is displayed, followed by
 * action buttons and the description.
 * 
 * 
 */

public class DetailsActivity extends ListActivity {
    /**
     * These are indexes into the positions array built in onCreate, not row indexes. NUM_ACTIONS
     * is derived from the last one, so a new action added after ACTION_SHARE also needs
     * NUM_ACTIONS updated.
     */
    static final int ACTION_CALL = 0;
    static final int ACTION_EMAIL = 1;
    static final int ACTION_WEB = 2;
    static final int ACTION_SMS = 3;
    static final int ACTION_ADDCONTACT = 4;
    static final int ACTION_SHARE = 5;

    static final int NUM_ACTIONS = ACTION_SHARE + 1;

    /**
     * Set in onCreate from the Intent extra; the rest of the class assumes it is non-null.
     */
    SearchResult item;

    private ListAdapter listAdapter;

    /**
     * Holds the layout resource id of each list row, in display order. Its size is the adapter's
     * count, and setItemBackground reads it to tell button rows from the others.
     */
    ArrayList<Integer> ids;

    /**
     * Row padding in pixels; it stays 0 until the first getView call computes it from the screen
     * density, and setItemBackground applies it.
     */
    int resultItemPadding = 0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The getters below have length() called on their results, so each must return a non-null
        // string.
        item = (SearchResult) getIntent().getSerializableExtra("item");

        setContentView(R.layout.details);
        // Loads the shared font before the title row's getView sets it as the name typeface.
        Constants.loadAssets(getAssets());

        final String desc = item.getDescription();
        final String address = item.getAddress();
        final String phone = item.getPhone();
        final String dialPhone = item.getPhoneForDialing();
        final String email = item.getEmail();
        final String web = item.getWebsite();
        final String mapLink = item.getMapLink();

        ids = new ArrayList<Integer>();

        // The title row is always first at index 0, so no action position can be 0.
        ids.add(R.layout.details_title);

        // Each entry is recorded as ids.size() just before the matching add, which is exactly the
        // index the new row gets. Example: with a phone, a description, no email and a website,
        // ids is title, call, description, web, sms, add contact, share. That gives call 1, email
        // -1, web 3, sms 4, add contact 5 and share 6.
        final int[] positions = new int[NUM_ACTIONS];

        if (dialPhone.length() > 0) {
            positions[ACTION_CALL] = ids.size();
            ids.add(R.layout.details_button2);
        } else {
            positions[ACTION_CALL] = -1;
        }

        // The description row sits between the call and email buttons but gets no positions entry,
        // because getView handles it by its layout id.
        if (desc.length() > 0) {
            ids.add(R.layout.details_description);
        }

        if (email.length() > 0) {
            positions[ACTION_EMAIL] = ids.size();
            ids.add(R.layout.details_button2);
        } else {
            positions[ACTION_EMAIL] = -1;
        }

        if (web.length() > 0) {
            positions[ACTION_WEB] = ids.size();
            ids.add(R.layout.details_button2);
        } else {
            positions[ACTION_WEB] = -1;
        }

        // SMS depends on the same dial number as calling, so the two buttons appear or are left
        // out together.
        if (dialPhone.length() > 0) {
            positions[ACTION_SMS] = ids.size();
            ids.add(R.layout.details_button2);
        } else {
            positions[ACTION_SMS] = -1;
        }

        // Add contact and share are always present. Add contact is the only action that uses the
        // one-line details_button layout.
        positions[ACTION_ADDCONTACT] = ids.size();
        ids.add(R.layout.details_button);

        positions[ACTION_SHARE] = ids.size();
        ids.add(R.layout.details_button2);

        // Selection changes only repaint backgrounds; clicks are handled by listeners set on each
        // row view in getView.
        getListView().setOnItemSelectedListener(new ListItemSelectedListener());

        listAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return ids.size();
            }

            @Override
            public Object getItem(int position) {
                // Rows carry no data object; getView works from position and ids instead.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int id = ids.get(position);

                // Each call inflates a new view, so the removals and listeners set below always
                // start from the full layout.
                View v = getLayoutInflater().inflate(id, null);

                // Only set for the two-line details_button2 layout and stays null for
                // details_button, which is why the add-contact branch is the only one that sets no
                // second text.
                TextView detailsText2 = null;

                switch (id) {
                case R.layout.details_title:
                    LinearLayout layoutView = (LinearLayout) v;

                    TextView nameView = (TextView) v.findViewById(R.id.details_name);
                    nameView.setTypeface(Constants.helveticaFont);
                    nameView.setText(item.getName());

                    TextView addressView = (TextView) v.findViewById(R.id.details_address);
                    // Example: address "Str. A 1" gives "Str. A 1\n" followed by the city and
                    // county. An empty address leaves only the city and county line.
                    String text = "";
                    if (address.length() > 0) {
                        text += address + "\n";
                    }
                    text += item.getCityCounty();
                    addressView.setText(text);

                    TextView categoryView = (TextView) v.findViewById(R.id.details_category);
                    String cat = item.getCategory(DetailsActivity.this);
                    if (cat.length() > 0) {
                        categoryView.setText(cat);
                    } else {
                        // An empty category or map link removes its view from the title layout
                        // rather than showing a blank.
                        layoutView.removeView(categoryView);
                    }

                    LinearLayout mapLayout = (LinearLayout) v.findViewById(R.id.details_viewmap_layout);
                    if (mapLink.length() > 0) {
                        mapLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AndTools.openWebsite(DetailsActivity.this, mapLink);
                            }
                        });
                    } else {
                        layoutView.removeView(mapLayout);
                    }

                    // Title and description rows are made neither focusable nor clickable, so they
                    // act as static content.
                    v.setFocusable(false);
                    v.setClickable(false);
                    break;
                case R.layout.details_description:
                    TextView detailsDesc = (TextView) v.findViewById(R.id.details_desc);
                    detailsDesc.setText(desc);

                    v.setFocusable(false);
                    v.setClickable(false);

                    break;

                // Deliberate fall-through: the two-line layout first finds its second text view,
                // then shares the icon and main text lookup with the one-line layout.
                case R.layout.details_button2:
                    detailsText2 = (TextView) v.findViewById(R.id.details_button_text2);

                case R.layout.details_button:
                    ImageView detailsButton = (ImageView) v.findViewById(R.id.details_button_btn);
                    TextView detailsText = (TextView) v.findViewById(R.id.details_button_text);

                    // Absent actions hold -1 in positions, which no row index equals, so their
                    // branches never run.
                    if (position == positions[ACTION_CALL]) {
                        detailsButton.setImageResource(android.R.drawable.sym_action_call);
                        detailsText.setText(getString(R.string.action_call));
                        detailsText2.setText(phone);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AndTools.callPhone(DetailsActivity.this, dialPhone);
                            }
                        });
                    } else if (position == positions[ACTION_EMAIL]) {
                        detailsButton.setImageResource(android.R.drawable.sym_action_email);
                        detailsText.setText(getString(R.string.action_email));
                        detailsText2.setText(email);
                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AndTools.sendEmail(DetailsActivity.this, getString(R.string.choose_email), email);
                            }
                        });
                    } else if (position == positions[ACTION_WEB]) {
                        detailsButton.setImageResource(R.drawable.sym_action_web);
                        detailsText.setText(getString(R.string.action_website));
                        detailsText2.setText(web);
                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AndTools.openWebsite(DetailsActivity.this, web);
                            }
                        });
                    } else if (position == positions[ACTION_SMS]) {
                        detailsButton.setImageResource(R.drawable.sym_action_sms);
                        detailsText.setText(getString(R.string.action_sms));
                        detailsText2.setText(phone);
                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AndTools.sendSMS(DetailsActivity.this, dialPhone, "");
                            }
                        });
                    } else if (position == positions[ACTION_ADDCONTACT]) {
                        detailsButton.setImageResource(android.R.drawable.ic_input_add);
                        detailsText.setText(getString(R.string.action_addcontact));
                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                item.addContact(DetailsActivity.this);
                            }
                        });
                    } else if (position == positions[ACTION_SHARE]) {
                        detailsButton.setImageResource(R.drawable.sym_action_share);
                        detailsText.setText(getString(R.string.action_share));
                        detailsText2.setText(getString(R.string.action_share_explain));
                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The shared text is R.string.share_body formatted with the item's
                                // toString result and the branding string.
                                AndTools.send(DetailsActivity.this, getString(R.string.choose_share),
                                        getString(R.string.share_body, item.toString(), getString(R.string.share_body_branding)));
                            }
                        });
                    }
                    break;
                }

                // Computed once, on first use, as 10 dp rounded to pixels. Example: density 1.5
                // gives 10 * 1.5 + 0.5 = 15.5, cast to 15 px; density 2.0 gives 20 px.
                if (resultItemPadding == 0) {
                    final float scale = getResources().getDisplayMetrics().density;
                    resultItemPadding = (int) (10 * scale + 0.5f);
                }

                // Gives the freshly inflated view the background that matches whether it is
                // currently selected.
                setItemBackground(v, position);

                return v;
            }

        };

        setListAdapter(listAdapter);
    }

    /**
     * Rows from either button layout are selectable: they get the system list selector background
     * while selected and the even-row drawable otherwise. Title and description rows always get
     * yellow_shape_1.
     */
    void setItemBackground(View convertView, int position) {
        int id = ids.get(position);
        boolean selectable = false;
        switch (id) {
        case R.layout.details_button:
        case R.layout.details_button2:
            selectable = true;
            break;
        }

        if (selectable) {
            if (convertView.isSelected()) {
                convertView.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.list_selector_background));
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.listitem_even));
            }
        } else {
            convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_shape_1));
        }
        // Padding is set after the background, since setting a background drawable can replace the
        // view's padding with the drawable's own.
        convertView.setPadding(resultItemPadding, resultItemPadding, resultItemPadding, resultItemPadding);
    }

    /**
     * Keeps the previously selected view and its index. When the selection moves, the old row is
     * repainted with its normal background before the new one is painted as selected.
     */
    class ListItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private int lastPosition = -1;
        private View lastSelectedView = null;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (lastSelectedView != null) {
                setItemBackground(lastSelectedView, lastPosition);
            }

            setItemBackground(view, position);

            lastSelectedView = view;
            lastPosition = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (lastSelectedView != null) {
                setItemBackground(lastSelectedView, lastPosition);
            }
            // Clearing both fields leaves the next onItemSelected nothing stale to restore.
            lastSelectedView = null;
            lastPosition = -1;
        }

    }
}
