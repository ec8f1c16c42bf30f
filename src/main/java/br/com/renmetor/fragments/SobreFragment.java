/*
 * Shows the static about screen by inflating R.layout.fragment_sobre; it holds no state and sets
 * no listeners.
 */
package br.com.renmetor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.renmetor.R;

public class SobreFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sobre, container, false);
    }

}
