/*
 * Supplies the reader's page views, where each position is a page number. A recycled view is
 * reused only when it is a MuPDFPageView, and the page's stored ink layer, if any, is decoded from
 * its bytes and passed to setPage before the parent is told the child is set up.
 */
package ru.evsatix.kiosk.apv;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Map;

import ru.evsatix.kiosk.apv.models.InkAnnotLayer;

/** The reader's pages: a MuPDFPageView each, with the page's saved ink layer. */
public class MuPDFPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final MuPDFCore mCore;
    private final Map<Integer, InkAnnotLayer> mInkLayers;

    public MuPDFPageAdapter(Context context, MuPDFCore core, Map<Integer, InkAnnotLayer> inkLayers) {
        mContext = context;
        mCore = core;
        mInkLayers = inkLayers;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any other kind of recycled view is ignored and a fresh page view is built.
        MuPDFPageView pageView = convertView instanceof MuPDFPageView
                ? (MuPDFPageView) convertView : new MuPDFPageView(mContext, mCore);
        // Keyed by 0-based position; with no entry, null is passed and the page shows no saved
        // ink.
        InkAnnotLayer ink = mInkLayers.get(position);
        pageView.setPage(position, ink == null ? null
                : BitmapFactory.decodeByteArray(ink.getBytes(), 0, ink.getBytes().length));
        ((CustomAdapterView) parent).onChildSetup(position, pageView);
        return pageView;
    }
}
