/*
 * Renders event rows in a list. Row views are reused through a ViewHolder, and rows alternate
 * between white and grey. A section header appears wherever rows switch between single-day and
 * multi-day events, and the date is built with localized month names. A bell lets the user set a
 * reminder. Whether a reminder is set is stored in SharedPreferences under "alarma_" plus the
 * event id (1 for set, 0 for not set) and read back on every bind. Tapping the bell either opens
 * date and time pickers that schedule an AlarmManager broadcast to ReciverAlarmEvento, or cancels
 * that alarm and its notification. Scheduling and cancelling use the same request code, so the two
 * match.
 */
package com.fennebex.astorgadecerca.adapters;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.recivers.ReciverAlarmEvento;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.astorgadecerca.util.DateTime;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

public class AdapterEventos extends ArrayAdapter<CategoriasYFichas> {

    public AdapterEventos(Context context, int resource, List<CategoriasYFichas> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated and its typefaces are set only when no recycled view is offered;
        // recycled rows get their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fila_evento, null);
            holder = new ViewHolder();
            holder.cabecera = (TextView) convertView.findViewById(R.id.cabecera);
            holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
            holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
            holder.lugar = (TextView) convertView.findViewById(R.id.lugar);
            holder.fecha = (TextView) convertView.findViewById(R.id.fecha);
            holder.contenedorCampana =(LinearLayout) convertView.findViewById(R.id.contenedor_campana);
            holder.campana = (ImageView) convertView.findViewById(R.id.campana);
            holder.textoCampana = (TextView) convertView.findViewById(R.id.texto_campana);
            holder.cabecera.setTypeface(Typefaces.getHelveticaCnThTypeface());
            holder.titulo.setTypeface(Typefaces.getHelveticaCnThTypeface());
            holder.lugar.setTypeface(Typefaces.getHelveticaCnThTypeface());
            holder.fecha.setTypeface(Typefaces.getHelveticaCnThTypeface());
            holder.textoCampana.setTypeface(Typefaces.getHelveticaCnThTypeface());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Even positions are white and odd positions are grey; for example, position 3 is grey.
        convertView.setBackgroundColor(position % 2 ==  0 ? getContext().getResources().getColor(R.color.blanco) : getContext().getResources().getColor(R.color.gris_onpressed_lista));
        final CategoriasYFichas ficha = getItem(position);
        // The reminder flag is reloaded from preferences on every bind, so it reflects what
        // lanzarAlarma and cancelarAlarma saved even if the item object was rebuilt.
        ficha.setAviso(getIntPreference(getContext(),"alarma_"+ficha.getId(),0)==1);
        // A null header means this row starts no new section, so the header view is hidden.
        String cabecera = getCabecera(position);
        if (cabecera != null) {
            holder.cabecera.setText(cabecera);
            holder.cabecera.setVisibility(View.VISIBLE);
        } else {
            holder.cabecera.setVisibility(View.GONE);
        }
        Picasso.with(getContext()).load(ficha.getImagenPath()).into(holder.imagen);
        holder.titulo.setText(ficha.getTitulo());
        // The "Lugar: " prefix is added only when a place exists; otherwise the text is empty.
        holder.lugar.setText(ficha.getLugar() == null ? "" : "Lugar: " + ficha.getLugar());
        String mesIni = "";
        try {
            // Maps 1 to 12 onto month names. Any other number leaves the text empty, and a
            // non-numeric or null value throws NumberFormatException, which is caught and logged,
            // also leaving it empty.
            switch (Integer.parseInt(ficha.getMesIni())){
                case 1:
                    mesIni = getContext().getString(R.string.enero);
                    break;
                case 2:
                    mesIni = getContext().getString(R.string.febrero);
                    break;
                case 3:
                    mesIni = getContext().getString(R.string.marzo);
                    break;
                case 4:
                    mesIni = getContext().getString(R.string.abril);
                    break;
                case 5:
                    mesIni = getContext().getString(R.string.mayo);
                    break;
                case 6:
                    mesIni = getContext().getString(R.string.junio);
                    break;
                case 7:
                    mesIni = getContext().getString(R.string.julio);
                    break;
                case 8:
                    mesIni = getContext().getString(R.string.agosto);
                    break;
                case 9:
                    mesIni = getContext().getString(R.string.septiembre);
                    break;
                case 10:
                    mesIni = getContext().getString(R.string.octubre);
                    break;
                case 11:
                    mesIni = getContext().getString(R.string.noviembre);
                    break;
                case 12:
                    mesIni = getContext().getString(R.string.diciembre);
                    break;
            }
        }catch (Exception e){
            Log.e("PARSEO","ERROR DE PARSEO DEL MES");
        }
        String mesFin = "";
        try {
            // Same mapping for the end month; a failure here does not affect mesIni.
            switch (Integer.parseInt(ficha.getMesFin())){
                case 1:
                    mesFin = getContext().getString(R.string.enero);
                    break;
                case 2:
                    mesFin = getContext().getString(R.string.febrero);
                    break;
                case 3:
                    mesFin = getContext().getString(R.string.marzo);
                    break;
                case 4:
                    mesFin = getContext().getString(R.string.abril);
                    break;
                case 5:
                    mesFin = getContext().getString(R.string.mayo);
                    break;
                case 6:
                    mesFin = getContext().getString(R.string.junio);
                    break;
                case 7:
                    mesFin = getContext().getString(R.string.julio);
                    break;
                case 8:
                    mesFin = getContext().getString(R.string.agosto);
                    break;
                case 9:
                    mesFin = getContext().getString(R.string.septiembre);
                    break;
                case 10:
                    mesFin = getContext().getString(R.string.octubre);
                    break;
                case 11:
                    mesFin = getContext().getString(R.string.noviembre);
                    break;
                case 12:
                    mesFin = getContext().getString(R.string.diciembre);
                    break;
            }
        }catch (Exception e){
            Log.e("PARSEO","ERROR DE PARSEO DEL MES");
        }
        // If start and end match on day, month and year (compared null-safely), the start time is
        // shown; otherwise an end date is shown. For example, day "5" month "3" to day "7" month
        // "3" gives the fecha label, then "5 de", the March name, " - 7 de" and the March name
        // again.
        holder.fecha.setText(getContext().getString(R.string.fecha)+": "+ficha.getDiaIni()+" de "+mesIni +
                ((TextUtils.equals(ficha.getDiaIni(), ficha.getDiaFin()) &&
                        TextUtils.equals(ficha.getMesIni(), ficha.getMesFin()) &&
                        TextUtils.equals(ficha.getAnioIni(), ficha.getAnioFin())) ?
                                " a las "+ficha.getHoraIni() :
                                " - "+ficha.getDiaFin()+" de "+mesFin));
        // A final copy is needed because holder is assigned in two branches, so the lambda cannot
        // capture it directly.
        final ViewHolder h = holder;
        // The listener is replaced on every bind, so a recycled row always acts on the item it
        // currently shows.
        holder.contenedorCampana.setOnClickListener((v) -> clickAvisame(ficha,h.campana));
        holder.campana.setImageResource(ficha.isAviso() ? (R.drawable.campana_rellena) : (R.drawable.avisame_gris));

        return convertView;
    }

    /**
     * Returns a header for the first row and for any row whose kind differs from the row above;
     * otherwise it returns null. An event counts as single-day when its start and end day and
     * month are equal; the year is not compared. For example, rows single, single, multi get
     * no_te_pierdas, then null, then eventos_de_interes.
     */
    private String getCabecera(int position) {
        CategoriasYFichas ficha = getItem(position);
        CategoriasYFichas previa = position > 0 ? getItem(position - 1) : null;
        String cabecera = null;
        if (previa == null) {
            cabecera = ficha.getDiaIni().equals(ficha.getDiaFin()) && ficha.getMesIni().equals(ficha.getMesFin()) ?
                    getContext().getString(R.string.no_te_pierdas) :
                    getContext().getString(R.string.eventos_de_interes);
        } else {
            // The current row is multi-day, so a header is needed only if the previous row was
            // single-day.
            if (!ficha.getDiaIni().equals(ficha.getDiaFin()) || !ficha.getMesIni().equals(ficha.getMesFin())) {
                if (previa.getDiaIni().equals(previa.getDiaFin()) && previa.getMesIni().equals(previa.getMesFin())) {
                    cabecera = getContext().getString(R.string.eventos_de_interes);
                }
            } else {
                // The current row is single-day, so a header is needed only if the previous row
                // was multi-day.
                if (!previa.getDiaIni().equals(previa.getDiaFin()) || !previa.getMesIni().equals(previa.getMesFin())) {
                    cabecera = getContext().getString(R.string.no_te_pierdas);
                }
            }

        }

        return cabecera;
    }

    /**
     * If no reminder is set, shows a dialog with date and time pickers. If one is already set, it
     * is cancelled at once without a dialog, and the bell icon is updated in both cases.
     */
    private void clickAvisame(CategoriasYFichas fichas, ImageView view){
        DatePicker picker = new DatePicker(getContext());
        // The latest selectable date comes from the event start. getHoraIni must have the form
        // "H:M", or the split or the parse throws before any dialog appears.
        picker.setMaxDate((new DateTime(Integer.parseInt(fichas.getAnioIni()),
                Integer.parseInt(fichas.getMesIni()),
                Integer.parseInt(fichas.getDiaIni()),
                Integer.parseInt(fichas.getHoraIni().split(":")[0]),
                Integer.parseInt(fichas.getHoraIni().split(":")[1]),1)).inMiliseconds());
        final TimePicker picker1 = new TimePicker(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(picker);
        layout.addView(picker1);
        if(!fichas.isAviso()){
            AlertDialog.Builder alertadd = new AlertDialog.Builder(getContext());
            alertadd.setTitle(getContext().getString(R.string.programar_alerta));
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(layout);
            alertadd.setView(scroll);
            alertadd.setPositiveButton(android.R.string.ok, (dialog, sumthin) -> {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based, like Calendar's, so they pass straight
                // through; the seconds are set to 0.
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(),picker1.getCurrentHour(),picker1.getCurrentMinute(), 0);
                lanzarAlarma(fichas, calendar.getTimeInMillis());
                fichas.setAviso(true);
                view.setImageResource(fichas.isAviso() ? (R.drawable.campana_rellena) : (R.drawable.avisame_gris));
            });

            // Cancelling only clears the flag and icon; no alarm or preference is touched.
            alertadd.setNegativeButton(android.R.string.cancel, (dialog, sumthin) -> {
                fichas.setAviso(false);
                view.setImageResource(fichas.isAviso() ? (R.drawable.campana_rellena) : (R.drawable.avisame_gris));
            });
            AlertDialog d = alertadd.create();
            // Dismissing by touching outside runs neither button handler, so the flag and icon
            // stay unchanged.
            d.setCanceledOnTouchOutside(true);
            d.show();
        }else{
            cancelarAlarma(fichas);
            fichas.setAviso(false);
            view.setImageResource(fichas.isAviso() ? (R.drawable.campana_rellena) : (R.drawable.avisame_gris));
        }
    }

    /**
     * A negative time is raised to 0. The preference is saved before the alarm is set, and RTC
     * alarms do not wake the device.
     */
    private void lanzarAlarma(CategoriasYFichas fichas, Long miliNotif){
        if(miliNotif < 0)
            miliNotif = (long)0;
        saveIntPreference(getContext(),"alarma_"+fichas.getId(),1);
        AlarmManager alarmManager = (AlarmManager)getContext().
                getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getAlarmIntent(fichas);
        alarmManager.set(AlarmManager.RTC, miliNotif, alarmIntent);
    }

    private void cancelarAlarma(CategoriasYFichas fichas) {
        saveIntPreference(getContext(),"alarma_"+fichas.getId(),0);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = getAlarmIntent(fichas);
        // The notification id equals the request code: the id with "1" appended, so id 42 gives
        // 421. Ids of ten or more digits go past the int range, and parseInt throws.
        notificationManager.cancel(Integer.parseInt(fichas.getId()+"1"));
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Requires the context to be an Activity. The broadcast carries the activity's launch extras
     * plus the event name and id.
     */
    private PendingIntent getAlarmIntent(CategoriasYFichas fichas){
        Intent f = new Intent(getContext(), ReciverAlarmEvento.class);
        Bundle b = ((Activity)getContext()).getIntent().getExtras();
        b.putString("nombre_evento", fichas.getTitulo());
        b.putInt("id_evento", fichas.getId());
        f.putExtras(b);
        // The request code and target class match between lanzarAlarma and cancelarAlarma, so the
        // PendingIntent built when cancelling matches the one that was scheduled.
        return PendingIntent.getBroadcast(getContext(),Integer.parseInt(fichas.getId()+"1"),f,0);
    }

    /**
     * apply writes in the background but updates the in-memory values at once, so getIntPreference
     * sees the new value immediately.
     */
    public static void saveIntPreference(Context context,String key, int value){
        SharedPreferences sharedPrefs = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns defVal when the key has never been saved; getView uses 0 there, meaning no reminder.
     */
    public static int getIntPreference(Context context,String prefName, int defVal){
        SharedPreferences sharedPrefs = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        int value = sharedPrefs.getInt(prefName,defVal);
        return value;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is inflated.
     */
    private class ViewHolder {
        TextView cabecera;
        ImageView imagen;
        TextView titulo;
        TextView lugar;
        TextView fecha;
        LinearLayout contenedorCampana;
        ImageView campana;
        TextView textoCampana;
    }

}
