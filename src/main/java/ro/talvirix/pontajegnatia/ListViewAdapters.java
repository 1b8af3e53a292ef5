/*
 * Shows activity rows, one HashMap per row keyed by the column constants below, in the
 * list_columns layout. getView fills the id, project and status text and joins each date with its
 * time into one string. It shows the close layout only while OraClose is empty and the car-number
 * layout only when nr_auto has text. Recycled row views are reused, and both visibilities are set
 * on every call, so a reused row never keeps the state of the row it showed before.
 */
package ro.talvirix.pontajegnatia;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class which is a model for list View rows
 */
public class ListViewAdapters extends BaseAdapter
{
    /**
     * These fields are overwritten on each getView call and point to the views of the row bound
     * last.
     */
    TextView idTxt, txtFirst,txtSecond, txtThird, txtSix, txtFive, txtNrAuto;

    public static final String FIRST_COLUMN = "Proiect";
    public static final String SECOND_COLUMN = "Ora";
    public static final String THIRD_COLUMN = "Data";
    public static final String ID = "id";
    public static final String FIVE_COLUMN = "DataClose";
    public static final String SIX_COLUMN = "OraClose";
    public static final String NR_AUTO = "nr_auto";


    Activity activity;
    public ArrayList<HashMap<String, String>> list; // the data model

    public ListViewAdapters(Activity activity, ArrayList<HashMap<String, String>> list)
    {
        super();

        // set the attributes
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // return the size of the data model
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {


        LayoutInflater inflater = activity.getLayoutInflater();

        if (vi == null) {

            vi = inflater.inflate(R.layout.list_columns, null);

        }

        // look up the views of the row being filled
        idTxt = (TextView) vi.findViewById(R.id.idTxt);
        txtFirst = (TextView) vi.findViewById(R.id.idInd);
        txtSecond = (TextView) vi.findViewById(R.id.oraPlecare);
        txtThird = (TextView) vi.findViewById(R.id.statusTxt);
        txtSix = (TextView) vi.findViewById(R.id.oraCloseTxt);
        txtNrAuto= (TextView) vi.findViewById(R.id.txtNrAuto);

        // fill the view with data from the data model
        HashMap<String, String> map;
        map = list.get(position);

        idTxt.setText(map.get(ID));
        txtFirst.setText(map.get(FIRST_COLUMN));
        // The status text is read from the literal key "status", which has no constant here.
        txtThird.setText(map.get("status"));
        // Example: Data "05/03/2024" and Ora "08:30" give "05/03/2024 08:30". A missing key is
        // concatenated as the text "null", so a row with no close values shows "null null" in
        // txtSix.
        txtSecond.setText(map.get(THIRD_COLUMN)+" "+map.get(SECOND_COLUMN));
        txtSix.setText(map.get(FIVE_COLUMN)+" "+map.get(SIX_COLUMN));
        LinearLayout lay = (LinearLayout) vi.findViewById(R.id.layoutNrAuto);
        LinearLayout layInchide = (LinearLayout) vi.findViewById(R.id.layoutInchide);
        // the close button is only shown while the activity has no closing time
        if (!TextUtils.isEmpty(map.get(SIX_COLUMN)))
        {
            layInchide.setVisibility(View.GONE);
        }
        else
        {
            layInchide.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(map.get(NR_AUTO)))
        {
            lay.setVisibility(View.GONE);
        }
        else
        {
            lay.setVisibility(View.VISIBLE);
        }
        txtNrAuto.setText(map.get(NR_AUTO));

        return vi;

    }


}
