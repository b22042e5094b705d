/*
 * Applies a filter or ordering picked in the spinner to the item list shown by the activity's list
 * view. onFilter copies the adapter's current list and picks a branch by matching the selected
 * text against string resources, in a fixed order. Each branch either reorders or prunes that
 * copy, or builds its own result. The result then replaces the adapter's ordered list. Distance
 * ordering is finished later by FiltroOrdenLocationListener, and the date pickers only record
 * dd/MM/yy strings on the activity and spinner.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.provider.Settings;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.filtros_con_spinners.onFilterOrderListener;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.AdapterCategoriasFichas;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.AdapterCategoriasFichas_sin_querys;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.astorgadecerca.util.Util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads and writes the activity's fields: the list view, the spinner, both date strings and the
 * progress dialog.
 */
class FiltroOrdenListener extends onFilterOrderListener {
   final CategoriasFichasFiltroActivity_new activity;

   FiltroOrdenListener(CategoriasFichasFiltroActivity_new activity) {
      this.activity = activity;
   }

   /**
    * Branches are tested top to bottom and the first match wins, so text containing a dash takes
    * the date branch before "desde" or "hasta" is checked. Branches that leave filtrada null act
    * on lista in place. A branch that only opens a dialog still falls through and reapplies lista
    * unchanged.
    */
   public void onFilter(String filtro) {
      // Set for every filter; only the finished distance sort sets it back to false.
      CategoriasFichasFiltroActivity_new.descripcionNormal = true;
      ArrayList<CategoriasYFichas> lista;
      // Either adapter type may be attached. The copy means removals on lista do not touch the
      // adapter's own list until the result is set at the end.
      if(this.activity.visorCategoriasFichas.getAdapter() instanceof AdapterCategoriasFichas_sin_querys) {
         lista = new ArrayList<>(((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems());
      } else {
         lista = new ArrayList<>(((AdapterCategoriasFichas)this.activity.visorCategoriasFichas.getAdapter()).getListaItems());
      }

      ArrayList<CategoriasYFichas> filtrada = null;
      if(filtro.compareToIgnoreCase(this.activity.getString(R.string.nombre_filtro)) == 0) {
         // By priority, then by title
         Collections.sort(lista, (ficha, otra) -> {
            // Ascending priority: priorities 1 and 3 give -2, so the priority-1 item comes first;
            // ties use case-sensitive title order.
            int diferencia = ficha.getPrioridad() - otra.getPrioridad();
            return diferencia == 0 ? ficha.getTitulo().compareTo(otra.getTitulo()) : diferencia;
         });
      } else if(filtro.compareToIgnoreCase(this.activity.getString(R.string.distancia_filtro)) == 0) {
         // With GPS off, only the dialog is shown and lista is reapplied in its current order.
         if(!((LocationManager)this.activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Config.actividadActual);
            builder.setMessage(Config.actividadActual.getString(R.string.gps_desactivado_ordenar));
            builder.setPositiveButton(this.activity.getString(R.string.activar), (dialog, which) -> {
               dialog.dismiss();
               Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
               this.activity.startActivity(intent);
            });
            builder.setNegativeButton(this.activity.getString(R.string.cancelar), (dialog, which) -> dialog.dismiss());
            builder.show();
         } else {
            Criteria criteria = new Criteria();
            LocationManager locationManager = (LocationManager)this.activity.getSystemService(Context.LOCATION_SERVICE);
            // enabledOnly is false, so the chosen provider may be one that is currently disabled.
            String proveedor = locationManager.getBestProvider(criteria, false);
            // One-element output array that Location.distanceBetween fills; it is shared with the
            // listener and reused for every item.
            float[] distancia = new float[1];
            // Kept on the activity so the location listener can dismiss it; touching outside does
            // not close it.
            this.activity.progressDialog = new ProgressDialog(Config.actividadActual);
            this.activity.progressDialog.setTitle(this.activity.getString(R.string.localizacion));
            this.activity.progressDialog.setMessage(this.activity.getString(R.string.esperar_por_gps_ordenar));
            this.activity.progressDialog.setCanceledOnTouchOutside(false);
            this.activity.progressDialog.show();
            // With 0 ms and 0 m thresholds the first fix triggers the listener, which sorts this
            // same lista object. Meanwhile this method carries on and applies a copy of lista in
            // its current order.
            locationManager.requestLocationUpdates(proveedor, 0L, 0.0F, new FiltroOrdenLocationListener(this, lista, distancia, locationManager));
            locationManager.getLastKnownLocation(proveedor);
         }
      } else if(filtro.contains(this.activity.getString(R.string.fecha_desde))) {
         // The callback runs only after the user sets a date, so this call itself changes no
         // items.
         this.activity.runOnUiThread(() -> new DatePickerDialog(Config.actividadActual, (picker, anio, mes, dia) -> {
            this.activity.fechaDesde = "";
            // Builds dd/MM/yy: picking 5 March 2024 gives "05/", then month index 2 becomes 3 for
            // "05/03/", then "2024" gives "24", so "05/03/24".
            if(dia < 10) {
               this.activity.fechaDesde = "0" + dia + "/";
            } else {
               this.activity.fechaDesde = dia + "/";
            }

            // DatePicker months are zero-based.
            int mesReal = mes + 1;
            if(mesReal < 10) {
               this.activity.fechaDesde = this.activity.fechaDesde + "0" + mesReal + "/";
            } else {
               this.activity.fechaDesde = this.activity.fechaDesde + mesReal + "/";
            }

            String textoAnio = "" + anio;
            this.activity.fechaDesde = this.activity.fechaDesde + textoAnio.substring(2);
            this.activity.filtroSpinner.setTextoBoton2(this.activity.fechaDesde);
            // If an end date is already set, the button shows the range, e.g. "05/03/24-20/03/24";
            // otherwise it shows the "desde" label and the start date.
            if(!this.activity.fechaHasta.trim().equals("")) {
               this.activity.filtroSpinner.setTextoBoton2(this.activity.fechaDesde + "-" + this.activity.fechaHasta);
            } else {
               this.activity.filtroSpinner.setTextoBoton2(this.activity.getString(R.string.desde) + this.activity.fechaDesde);
            }

            this.activity.filtroSpinner.setFechaDesde(this.activity.fechaDesde);
         }, Util.getAnioActual(), Util.getMesActual(), Util.getDiaActual()).show());
      } else if(filtro.contains(this.activity.getString(R.string.fecha_hasta))) {
         // Same dd/MM/yy formatting, stored in fechaHasta. The button shows the range when a start
         // date exists.
         DatePickerDialog.OnDateSetListener dateListener = (picker, anio, mes, dia) -> {
            this.activity.fechaHasta = "";
            if(dia < 10) {
               this.activity.fechaHasta = "0" + dia + "/";
            } else {
               this.activity.fechaHasta = dia + "/";
            }

            int mesReal = mes + 1;
            if(mesReal < 10) {
               this.activity.fechaHasta = this.activity.fechaHasta + "0" + mesReal + "/";
            } else {
               this.activity.fechaHasta = this.activity.fechaHasta + mesReal + "/";
            }

            String textoAnio = "" + anio;
            this.activity.fechaHasta = this.activity.fechaHasta + textoAnio.substring(2);
            if(!this.activity.fechaDesde.trim().equals("")) {
               this.activity.filtroSpinner.setTextoBoton2(this.activity.fechaDesde + "-" + this.activity.fechaHasta);
            } else {
               this.activity.filtroSpinner.setTextoBoton2(this.activity.getString(R.string.hasta) + this.activity.fechaHasta);
            }
         };
         DatePickerDialog datePickerDialog = new DatePickerDialog(Config.actividadActual, dateListener, Util.getAnioActual(), Util.getMesActual(), Util.getDiaActual());
         datePickerDialog.show();
      } else if(filtro.contains(this.activity.getString(R.string.limpiar_filtros))) {
         // Keeps the items as they are, restores the spinner's default entries and forgets both
         // chosen dates.
         filtrada = new ArrayList<>(lista);
         this.activity.filtroSpinner.setItemsUnoSin(this.activity.listaFiltros);
         this.activity.fechaDesde = "";
         this.activity.fechaHasta = "";
      } else if(filtro.contains(this.activity.getString(R.string.cualquier_fecha))) {
         // This path expects the query-less adapter and passes 0 to it as the date.
         this.activity.filtroSpinner.setItemsUnoSin(this.activity.listaFiltros);
         ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).setFecha(0);
         filtrada = new ArrayList<>(lista);
         // Two headers in a row at the top: drop the first one
         if(filtrada.size() > 1 && filtrada.get(0).getId() == -1 && filtrada.get(1).getId() == -1) {
            filtrada.remove(0);
         }

         this.activity.fechaDesde = "";
         this.activity.fechaHasta = "";
      } else if(filtro.contains("-")) {
         // Read as day-month-year, e.g. "07-03-2024", which gives 240307. Day and month must be
         // two digits for the concatenated number to order correctly.
         String dia = filtro.split("-")[0];
         String mes = filtro.split("-")[1];
         // Selected date as a yyMMdd number
         int fecha = Integer.parseInt(filtro.split("-")[2].substring(2) + mes + dia);
         ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).setFecha(fecha);
         // Copied after setFecha, so filtering starts from the list the adapter holds for that
         // date.
         ArrayList<CategoriasYFichas> filtradoFecha = new ArrayList<>(((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems());
         ArrayList<String> entidades = new ArrayList<>();
         entidades.add(this.activity.context.getString(R.string.todos));

         int i;
         int inicio;
         int fin;
         // Keep headers (id -1) and the items active on the selected date
         for(i = 0; i < filtradoFecha.size(); ++i) {
            if(filtradoFecha.get(i).getId() != -1) {
               // Start date in the same yyMMdd layout: the last two digits of the start year,
               // characters 4–5 of getFechaCompletaIni as the month (20240307 gives "03"), then
               // the start day.
               inicio = Integer.parseInt(filtradoFecha.get(i).getAnioIni().substring(2) + ("" + filtradoFecha.get(i).getFechaCompletaIni()).substring(4, 6) + filtradoFecha.get(i).getDiaIni());
               // A zero end value means a single-day item, so its end equals its start.
               fin = filtradoFecha.get(i).getFechaCompletaFin() == 0 ? inicio : Integer.parseInt(filtradoFecha.get(i).getAnioFin().substring(2) + ("" + filtradoFecha.get(i).getFechaCompletaFin()).substring(4, 6) + filtradoFecha.get(i).getDiaFin());
               // With fecha 240307, an item from 240301 to 240310 stays and one ending 240306 is
               // removed.
               if(inicio > fecha || fin < fecha) {
                  filtradoFecha.remove(i);
                  // Stepping back makes the next pass read the item that slid into this index.
                  --i;
               }
            }
         }

         // Entities of the items active on the selected date
         for(i = 0; i < ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems().size(); ++i) {
            if(((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems().get(i).getId() != -1) {
               // Runs the same date test on the adapter's full list, so entities come from every
               // item active that day.
               inicio = Integer.parseInt(((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems().get(i).getAnioIni().substring(2) + ("" + ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems().get(i).getFechaCompletaIni()).substring(4, 6) + ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems().get(i).getDiaIni());
               fin = ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems().get(i).getFechaCompletaFin() == 0 ? inicio : Integer.parseInt(((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems().get(i).getAnioFin().substring(2) + ("" + ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems().get(i).getFechaCompletaFin()).substring(4, 6) + ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems().get(i).getDiaFin());
               if(inicio <= fecha && fin >= fecha) {
                  for(String entidad : ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getListaItems().get(i).getEntidades()) {
                     if(!"".equals(entidad) && !entidades.contains(entidad)) {
                        entidades.add(entidad);
                     }
                  }
               }
            }
         }

         // Drop each header that is directly followed by another header
         i = 0;

         // A header left last in the list stays.
         while(i < filtradoFecha.size() - 1) {
            // Not advancing after a removal collapses a run of headers to its last one: H, H, H,
            // item becomes H, item.
            if(filtradoFecha.get(i).getId() == -1 && filtradoFecha.get(i + 1).getId() == -1) {
               filtradoFecha.remove(i);
               continue;
            }

            ++i;
         }

         filtrada = new ArrayList<>(filtradoFecha);
         this.activity.filtroSpinner.setItemsUnoSin(entidades);
      } else if(filtro.toLowerCase().contains(this.activity.context.getString(R.string.desde).toLowerCase())) {
         // Expects dd/MM/yy after the first colon: "...:05/03/24" gives the number 240305.
         String[] partes = filtro.split(":")[1].split("/");
         int fecha = Integer.parseInt(partes[2] + partes[1] + partes[0]);

         for(int i = 0; i < lista.size(); ++i) {
            // Removes items whose start date comes before the chosen date.
            if(Integer.parseInt(lista.get(i).getAnioIni().substring(2) + ("" + lista.get(i).getFechaCompletaIni()).substring(4, 6) + lista.get(i).getDiaIni()) < fecha) {
               lista.remove(i);
               --i;
            }
         }
      } else if(filtro.toLowerCase().contains(this.activity.context.getString(R.string.hasta).toLowerCase())) {
         String[] partes = filtro.split(":")[1].split("/");
         // Same parsing as the "desde" branch.
         int fecha = Integer.parseInt(partes[2] + partes[1] + partes[0]);

         for(int i = 0; i < lista.size(); ++i) {
            // Only the start date is compared: for a limit of 240320, an item starting 240321 is
            // removed.
            if(Integer.parseInt(lista.get(i).getAnioIni().substring(2) + ("" + lista.get(i).getFechaCompletaIni()).substring(4, 6) + lista.get(i).getDiaIni()) > fecha) {
               lista.remove(i);
               --i;
            }
         }
      } else {
         // Any other text resets to the activity's full listaItems, dropping earlier ordering and
         // filtering.
         filtrada = new ArrayList<>(this.activity.listaItems);
      }

      // A null filtrada means the branch worked on lista, so lista becomes the result.
      ArrayList<CategoriasYFichas> resultado = filtrada;
      if(filtrada == null) {
         resultado = new ArrayList<>(lista);
      }

      // Either adapter takes the result through setListaItemsOrden, then runs its order filter
      // with an empty query.
      if(this.activity.visorCategoriasFichas.getAdapter() instanceof AdapterCategoriasFichas_sin_querys) {
         ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).setListaItemsOrden(resultado);
         ((AdapterCategoriasFichas_sin_querys)this.activity.visorCategoriasFichas.getAdapter()).getFilterOrden().filter("");
      } else {
         ((AdapterCategoriasFichas)this.activity.visorCategoriasFichas.getAdapter()).setListaItemsOrden(resultado);
         ((AdapterCategoriasFichas)this.activity.visorCategoriasFichas.getAdapter()).getFilterOrden().filter("");
      }

      // Scrolls to the top after each change, then calls the activity's setItemClickListener
      // again.
      this.activity.visorCategoriasFichas.smoothScrollToPosition(0);
      this.activity.setItemClickListener();
   }
}
