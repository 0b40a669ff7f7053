/*
 * Lists every flight-controller parameter of the current drone in an editable list and sends back
 * only the ones that changed. load() copies the drone's parameter list into params and drops
 * pending edits. Each row's text field records what the user types into edits, keyed by parameter
 * name. write() parses those texts, keeps the ones that differ from the loaded value, and sends
 * them in one Parameters batch. The back button only posts a RETURN_FROM_PARAMS_FRAGMENT event on
 * the default EventBus, so the navigation is left to whoever subscribes.
 */
package com.bravinor.store.set;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.parameters.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：全部飞控参数（服务器密码验证后进入）：列出飞机的参数，修改后写入改动的项
 */
public class AllParamFragment extends ApiListenerFragment {

    private final List<Parameter> params = new ArrayList<>();
    /**
     * Holds the typed text for each parameter name, only for fields the user touched; an absent
     * key means the row still shows the loaded value. Two parameters with the same name would
     * share one entry.
     */
    private final Map<String, String> edits = new HashMap<>();
    private ParamAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_param_layout, container, false);
        ListView lvParams = view.findViewById(R.id.lv_all_params);
        adapter = new ParamAdapter();
        lvParams.setAdapter(adapter);
        Button btWrite = view.findViewById(R.id.bt_all_param_write);
        btWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                write();
            }
        });
        Button btBack = view.findViewById(R.id.bt_all_param_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RETURN_FROM_PARAMS_FRAGMENT));
            }
        });
        return view;
    }

    @Override
    public void onApiConnected() {
        load();
    }

    @Override
    public void onApiDisconnected() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // MainActivity hides the page on "back" and shows it again: show the values written meanwhile
        if (!hidden) {
            load();
        }
    }

    /**
     * Rebuilds the list from the drone and discards unsent edits. It uses adapter, which
     * onCreateView creates, so the view must exist before the API connects or the page is shown
     * again. With no drone the list is left empty.
     */
    private void load() {
        params.clear();
        edits.clear();
        if (EntityState.getInstance().myDrone != null) {
            params.addAll(EntityState.getInstance().myDrone.getParameters().getParametersList());
        }
        adapter.notifyDataSetChanged();
    }

    private void write() {
        // Nothing is parsed or sent unless a drone is present and connected.
        if (getDrone() == null || !getDrone().isConnected()) {
            Toast.makeText(getActivity(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
            return;
        }
        List<com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter> changed = new ArrayList<>();
        for (Parameter p : params) {
            String text = edits.get(p.name);
            // Rows that were never edited are skipped, so an untouched parameter is never
            // rewritten.
            if (text == null) {
                continue;
            }
            // One unparsable field, an empty one included, stops the whole write: the toast names
            // that parameter and nothing at all is sent.
            try {
                double value = Double.parseDouble(text);
                // This is an exact comparison with the loaded value: typing 13 over a loaded 12.0
                // adds a write, and typing 12 back does not.
                if (value != p.value) {
                    changed.add(new com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter(p.name, value, p.type));
                }
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), p.name + ": " + getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // If every edit equals its loaded value, nothing is sent and no message is shown.
        if (changed.isEmpty()) {
            return;
        }
        // Edits are cleared only when writeParameters reports success, so after a failure the
        // typed values stay for another attempt.
        if (getDrone().writeParameters(new Parameters(changed))) {
            edits.clear();
            Toast.makeText(getActivity(), R.string.msg_parameters_written_to_drone, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.msg_parameters_written_to_drone_error, Toast.LENGTH_SHORT).show();
        }
    }

    private class ParamAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return params.size();
        }

        @Override
        public Object getItem(int position) {
            return params.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_param_layout, parent, false);
            final Parameter p = params.get(position);
            TextView tvName = view.findViewById(R.id.tv_param_name);
            tvName.setText(p.name);
            EditText edValue = view.findViewById(R.id.ed_param_value);
            String edit = edits.get(p.name);
            // A pending edit takes priority over the loaded value, so text typed before scrolling
            // survives the row being rebuilt. The loaded double is shown narrowed to float.
            edValue.setText(edit != null ? edit : String.valueOf((float) p.value));
            // The watcher is attached after setText, so filling the field does not itself count as
            // an edit.
            edValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    edits.put(p.name, s.toString());
                }
            });
            return view;
        }
    }
}
