/*
 * Lets the user pick apps from the stored AllApps table and move them into the SelectedApps table.
 * Choosing a spinner entry rebuilds the list, sorted by name or by install date, and attaches a
 * checkbox listener that keeps five parallel lists of the checked apps. The add button saves each
 * checked app as a SelectedApps row, deletes its AllApps row and returns RESULT_OK to the caller.
 * SugarContext.init runs in onCreate before the spinner reports its first selection, which
 * triggers the first query.
 */
package com.zenrodor.gameacceleratorpro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.rey.material.widget.CheckBox;
import com.zenrodor.gameacceleratorpro.Adapters.AppsAdapter;
import com.zenrodor.gameacceleratorpro.R;
import com.zenrodor.gameacceleratorpro.model.AllApps;
import com.zenrodor.gameacceleratorpro.model.SelectedApps;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own spinner and button listener, so the selection state lives in its fields
 * and survives every list reload.
 */
public class AppListActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener{

    public Spinner spinner;
    /**
     * Index 0 sorts by name and index 1 by first install date; the order must match the branches
     * in onItemSelected.
     */
    public String filter[]={"Name", "Installed"};
    public ArrayAdapter arrayAdapter;
    public RecyclerView recyclerView;
    public AppsAdapter adapter;
    /**
     * The five lists are parallel: entry i in each describes the same checked app, and idList
     * holds its AllApps row id as text for duplicate checks and the later lookup.
     */
    public List<String> idList = new ArrayList<>();
    public List<String> nameList = new ArrayList<>();
    public List<String> pkgNameList = new ArrayList<>();
    public List<String> imgList = new ArrayList<>();
    public List<String> installDateList = new ArrayList<>();
    public Button btnAdd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        SugarContext.init(this);
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle("Add Apps");
            getSupportActionBar().setElevation(0f);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        spinner=findViewById(R.id.spinner);
        btnAdd = findViewById(R.id.add_app);
        spinner.setOnItemSelectedListener(this);
        arrayAdapter=new ArrayAdapter(this, R.layout.spinner_list,filter);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(arrayAdapter);
        idList.clear();
        nameList.clear();
        pkgNameList.clear();
        imgList.clear();
        installDateList.clear();
        recyclerView=findViewById(R.id.install_apps_list);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LayoutAnimationController controller = AnimationUtils.
                loadLayoutAnimation(this, R.anim.layout_animation_slide_left);
        if (position == 0) {
            recyclerView.setLayoutAnimation(controller);
            // The order text goes to the query unchanged, so "name ASC" lists apps alphabetically.
            adapter=new AppsAdapter(this, SugarRecord.listAll(AllApps.class, "name ASC"));
            recyclerView.setAdapter(adapter);
        }
        else if (position == 1) {
            recyclerView.setLayoutAnimation(controller);
            adapter=new AppsAdapter(this, SugarRecord.listAll(AllApps.class, "firstinstalldate ASC"));
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setAdapter(adapter);
        // The listener is set on whichever adapter was just built, but the lists are fields, so
        // apps checked before a re-sort stay selected.
        adapter.setOnItemClickListener((appsItem, pos, view1, rowId) -> {
            CheckBox chk = (CheckBox) view1;
            // A check is recorded only if its id is new, so a repeated checked event for the same
            // row cannot add it twice.
            if (chk.isChecked() && !idList.contains(String.valueOf(appsItem.getId()))){
                idList.add(String.valueOf(appsItem.getId()));
                nameList.add(appsItem.getName());
                pkgNameList.add(appsItem.getPackagename());
                imgList.add(appsItem.getImage());
                installDateList.add(appsItem.getFirstinstalldate());
            }else if (!chk.isChecked()){
                    // remove the same position from every list so they stay aligned
                    int index = idList.indexOf(String.valueOf(appsItem.getId()));
                    if (index >= 0) {
                        idList.remove(index);
                        nameList.remove(index);
                        pkgNameList.remove(index);
                        imgList.remove(index);
                        installDateList.remove(index);
                    }
            }
            Log.e("ID", idList.toString());
            Log.e("NAME", nameList.toString());
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled; any other view id falls through and does nothing.
        int id = v.getId();
        if (id == R.id.add_app) {
            // For example, with two apps checked this saves two SelectedApps rows and deletes two
            // AllApps rows, so neither app appears here again.
            for (int i = 0; i < idList.size(); i++) {
                Log.e("APP DATA", nameList.get(i) +" , "+ pkgNameList.get(i) +" , " + installDateList.get(i));
                SelectedApps app = new SelectedApps(nameList.get(i), pkgNameList.get(i), installDateList.get(i), imgList.get(i), 0);
                app.save();
                AllApps.findById(AllApps.class, Long.valueOf(idList.get(i))).delete();
            }
            // The intent carries no extras; the caller learns only that apps were added.
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back key.
        if (id  == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
