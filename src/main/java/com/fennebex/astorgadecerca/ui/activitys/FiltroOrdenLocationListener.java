/*
 * Finishes distance ordering on the first location fix. It stores the fix on the activity and
 * computes each item's distance from it. Items it cannot place are dropped, and the rest are
 * sorted nearest first and handed to the adapter. It then unregisters itself and dismisses the
 * activity's progress dialog, so it acts once per request.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.AdapterCategoriasFichas_sin_querys;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.CategoriasYFichas;

import java.util.ArrayList;
import java.util.Collections;

class FiltroOrdenLocationListener implements LocationListener {
   final FiltroOrdenListener listener;
   /**
    * The same list object the filter listener passed in; it is edited and sorted in place.
    */
   final ArrayList<CategoriasYFichas> filtrado;
   final float[] distancia;
   final LocationManager locationManager;

   FiltroOrdenLocationListener(FiltroOrdenListener listener, ArrayList<CategoriasYFichas> filtrado, float[] distancia, LocationManager locationManager) {
      this.listener = listener;
      this.filtrado = filtrado;
      this.distancia = distancia;
      this.locationManager = locationManager;
   }

   public void onLocationChanged(Location location) {
      this.listener.activity.ultimaLocalizacion = location;
      int i = 0;

      while(true) {
         if(i >= this.filtrado.size()) {
            break;
         }

         removed: {
            try {
               // Coordinates are trimmed strings parsed as doubles. distanceBetween writes the
               // metres into distancia[0], which becomes the item's distance.
               if(this.filtrado.get(i).getLatitud() != null && this.filtrado.get(i).getLongitud() != null && !this.filtrado.get(i).getLatitud().equals("") && !this.filtrado.get(i).getLongitud().equals("")) {
                  Location.distanceBetween(Double.parseDouble(this.filtrado.get(i).getLatitud().trim()), Double.parseDouble(this.filtrado.get(i).getLongitud().trim()), this.listener.activity.ultimaLocalizacion.getLatitude(), this.listener.activity.ultimaLocalizacion.getLongitude(), this.distancia);
                  this.filtrado.get(i).setDistancia(this.distancia[0]);
               } else {
                  // Items without coordinates are dropped; the next one moves to this index
                  this.filtrado.remove(i);
                  break removed;
               }
            } catch (Exception e) {
               // A failed parse or any other exception drops the item. The decrement cancels the
               // increment below, so the next item is read from the same index.
               this.filtrado.remove(i);
               --i;
            }

            ++i;
         }
      }

      // Distances are in metres and are compared directly, nearest first.
      Collections.sort(this.filtrado, (ficha, otra) -> Double.compare(ficha.getDistancia(), otra.getDistancia()));
      // Unregistering here stops later fixes from re-sorting the list.
      this.locationManager.removeUpdates(this);
      ((AdapterCategoriasFichas_sin_querys)this.listener.activity.visorCategoriasFichas.getAdapter()).setListaItemsOrden(this.filtrado);
      ((AdapterCategoriasFichas_sin_querys)this.listener.activity.visorCategoriasFichas.getAdapter()).getFilterOrden().filter("");
      this.listener.activity.visorCategoriasFichas.smoothScrollToPosition(0);
      // Clears the flag that onFilter sets to true on every call.
      CategoriasFichasFiltroActivity_new.descripcionNormal = false;
      this.listener.activity.progressDialog.dismiss();
   }

   /**
    * Provider and status changes are ignored.
    */
   public void onProviderDisabled(String provider) {
   }

   public void onProviderEnabled(String provider) {
   }

   public void onStatusChanged(String provider, int status, Bundle extras) {
   }
}
