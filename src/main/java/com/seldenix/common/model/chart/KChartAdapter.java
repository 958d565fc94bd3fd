/*
 * Keeps the ordered candle list behind a chart and reports its size, items and dates; each append,
 * prepend, replace or single-item change edits the list and then calls notifyDataSetChanged.
 */
package com.seldenix.common.model.chart;

import com.seldenix.common.views.kchart.chart.BaseKChartAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KChartAdapter extends BaseKChartAdapter {

    private List<KLineEntity> entities = new ArrayList<>();

    @Override
    public Date getDate(int position) {
        // An out-of-range position prints the stack trace and returns null, whereas getItem lets
        // the exception through.
        try {
            return entities.get(position).date;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void appendEntities(List<KLineEntity> addedEntities) {
        // Null or empty input changes nothing and sends no notification, so replaceEntities with
        // an empty list keeps the old data.
        if (addedEntities != null && !addedEntities.isEmpty()) {
            entities.addAll(addedEntities);
            this.notifyDataSetChanged();
        }
    }

    public void replaceEntities(List<KLineEntity> newEntities) {
        if (newEntities != null && !newEntities.isEmpty()) {
            entities.clear();
            entities.addAll(0, newEntities);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    public void prependEntities(List<KLineEntity> prependedEntities) {
        if (prependedEntities != null && !prependedEntities.isEmpty()) {
            entities.addAll(0, prependedEntities);
            this.notifyDataSetChanged();
        }
    }

    public void setEntity(int index, KLineEntity entity) {
        // An index outside the list throws before any notification is sent.
        entities.set(index, entity);
        this.notifyDataSetChanged();
    }
}
