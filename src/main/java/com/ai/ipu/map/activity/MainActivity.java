/*
 * Screen that registers itself as click handler for three buttons and can open MarkMapActivity to
 * show a dataset of points. markMap packs the launch flags and the dataset's string form into a
 * bundle, using the keys that MarkMapActivity.onCreate reads, and starts that activity for a
 * result.
 */
package com.ai.ipu.map.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ai.ipu.map.GaodeMapLocation;
import com.ai.ipu.map.R;
import com.ailk.common.data.IDataset;

import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {

    private final int SELECT_LOCATION_CODE = 100;
    /**
     * Request code that markMap passes to startActivityForResult.
     */
    private final int MARK_MAP_CODE = 110;
    Button btnLoc;
    Button btnSel;
    Button btnMark;
    TextView tvLoc;
    private GaodeMapLocation mapLocation;
    private HashMap<String, Integer> iconMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        btnLoc = (Button) findViewById(R.id.btn_location);
        btnSel = (Button) findViewById(R.id.btn_selectLocation);
        btnMark = (Button) findViewById(R.id.btn_markMap);
        tvLoc = (TextView) findViewById(R.id.tv_locResult);
        btnLoc.setOnClickListener(this);
        btnSel.setOnClickListener(this);
        btnMark.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    public void markMap(IDataset dataset, boolean isSelect, boolean isJump) {
        Intent intent = new Intent(this, MarkMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("MARK_IS_JUMP", isJump);
        bundle.putBoolean("MARK_IS_SELECT", isSelect);
        // The dataset travels as its string form and is rebuilt with DatasetList by
        // MarkMapActivity. On a confirmed pick, that activity returns result code 1 with Title,
        // Snippet, Longitude and Latitude extras.
        bundle.putString("MARK_DATA", dataset.toString());
        intent.putExtra("Mark_map_bundle", bundle);
        this.startActivityForResult(intent, MARK_MAP_CODE);
    }
}
