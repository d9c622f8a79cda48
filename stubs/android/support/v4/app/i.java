// Stands in for the support library's Fragment under its obfuscated name (android.support.v4.app.i):
// maps the obfuscated members onto the framework Fragment's and calls the obfuscated callbacks
// from the framework's.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends Fragment {

    /** getActivity. */
    public final Activity n() {
        return getActivity();
    }

    /** isAdded. */
    public final boolean s() {
        return isAdded();
    }

    /** getContext. */
    public final Context l() {
        return getContext();
    }

    /** setArguments. */
    public final void g(Bundle args) {
        setArguments(args);
    }

    /** getArguments. */
    public final Bundle j() {
        return getArguments();
    }

    /** startActivity. */
    public final void a(Intent intent) {
        startActivity(intent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        a(context);
    }

    /** onAttach. */
    public void a(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        a(requestCode, permissions, grantResults);
    }

    /** onRequestPermissionsResult. */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        e(isVisibleToUser);
    }

    /** setUserVisibleHint. */
    public void e(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final void onResume() {
        x();
    }

    /** onResume. */
    public void x() {
        super.onResume();
    }

    @Override
    public final void onDetach() {
        e();
    }

    /** onDetach. */
    public void e() {
        super.onDetach();
    }

    @Override
    public final void onDestroy() {
        h();
    }

    /** onDestroy. */
    public void h() {
        super.onDestroy();
    }
}
