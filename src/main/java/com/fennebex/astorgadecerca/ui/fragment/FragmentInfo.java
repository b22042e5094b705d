/*
 * Lays out an item's contact details as a vertical list inside a white ScrollView, reading a
 * serialized DatosFicha from the "ficha" argument. Each line is made by poner, which hides it when
 * its text is null or empty, so missing fields leave no gap. A tap on the phone line asks for
 * confirmation and then opens the dialer. A tap on the email line opens a mail app, but only if
 * one can handle the intent.
 */
package com.fennebex.astorgadecerca.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.DatosFicha;
import com.fennebex.astorgadecerca.util.Typefaces;

/**
 * Segunda página de la cabecera de DetallesFichaActivity_new: los datos de contacto de la ficha
 * (teléfono, dirección y correo; solo los que no estén vacíos). El teléfono llama y el correo
 * escribe, como en DetallesFichaActivity.
 */
public class FragmentInfo extends Fragment {

    public FragmentInfo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument must hold a DatosFicha; any other Serializable fails this cast.
        final DatosFicha ficha = (DatosFicha) getArguments().getSerializable("ficha");
        ScrollView vista = new ScrollView(getActivity());
        vista.setBackgroundColor(getResources().getColor(R.color.blanco));
        LinearLayout lista = new LinearLayout(getActivity());
        lista.setOrientation(LinearLayout.VERTICAL);
        int margen = Math.round(getResources().getDimension(R.dimen.margen_titulo_ficha));
        // This padding also sets the gap between lines, since poner copies the top padding onto
        // each line.
        lista.setPadding(margen, margen, margen, margen);
        vista.addView(lista);

        TextView titulo = poner(lista, ficha.getTitulo());
        titulo.setTypeface(Typefaces.getTitleTypeface());
        // The title takes poner's styling first, and then its typeface and size are overridden.
        titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));

        TextView telefono = poner(lista, ficha.getTelefono());
        telefono.setOnClickListener(v -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage(getString(R.string.mensaje_dialogo_llamada) + " " + ficha.getTelefono() + " ?");
            alert.setPositiveButton(getString(R.string.llamar), (dialog, whichButton) -> {
                dialog.dismiss();
                // ACTION_DIAL only fills in the number in the dialer; the user still places the
                // call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + ficha.getTelefono()));
                startActivity(callIntent);
            });
            alert.setNegativeButton(R.string.cancelar, (dialog, whichButton) -> dialog.dismiss());
            alert.show();
        });

        TextView direccion = poner(lista, ficha.getDireccion());
        // poner set the raw text. Here it is replaced with the HTML-rendered form, and only when
        // the address is non-null.
        if (ficha.getDireccion() != null) direccion.setText(Html.fromHtml(ficha.getDireccion()));

        TextView correo = poner(lista, ficha.geteMail());
        // The message/rfc822 type with an EXTRA_EMAIL recipient array asks for an app that sends
        // mail.
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ficha.geteMail()});
        //solo se puede pulsar si hay una aplicación de correo
        if (getActivity().getPackageManager().resolveActivity(emailIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            correo.setOnClickListener(v -> startActivity(emailIntent));
        }
        return vista;
    }

    /**
     * Añade a la lista una línea con el texto, oculta si está vacío.
     */
    private TextView poner(LinearLayout lista, String texto) {
        TextView textView = new TextView(getActivity());
        textView.setTypeface(Typefaces.getNormalTypeface());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tamano_texto_ficha));
        textView.setTextColor(getResources().getColor(R.color.negro));
        textView.setPadding(0, lista.getPaddingTop(), 0, 0);
        textView.setText(texto);
        // GONE rather than INVISIBLE, so an empty field takes no space. With an empty email, for
        // example, the list ends after the address.
        textView.setVisibility(texto != null && texto.length() > 0 ? View.VISIBLE : View.GONE);
        lista.addView(textView);
        return textView;
    }
}
