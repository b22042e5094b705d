/*
 * Supplies FichaCategoria cards built from a list of CategoriaPadre to the AdapterFichasBase
 * scroller. Each card is inflated on demand. MediaManager then loads its background, sized to the
 * screen, and its icon, and the card gets the category's title and description. The adapter also
 * reports a header height taken from the title font's metrics, plus fixed settings: movement
 * animation allowed, infinite scrolling, two headers above and one below. The list is held by
 * reference, so changes made through getDatos show up in getCount and getFicha.
 */
package com.fennebex.astorgadecerca.ui.scroll_fichas.categorias_padre;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.AdapterFichasBase;
import com.fennebex.astorgadecerca.ui.scroll_fichas_base.FichaBase;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.Medidas;
import com.fennebex.astorgadecerca.util.Typefaces;

import java.util.ArrayList;

public class AdapterCategoriasPadre extends AdapterFichasBase{

	ArrayList<CategoriaPadre> categorias;
	Context context;
	
	public AdapterCategoriasPadre(ArrayList<CategoriaPadre> datos, Context context){
		this.categorias = datos;
		this.context = context;
	}
	
	@Override
	public void detruirFicha(int indice, FichaBase ficha) {
	}

	@Override
	public FichaBase getFicha(int indice, Context context) {
		// The root element of item_categorias_padre must be a FichaCategoria for this cast to
		// succeed. Inflating with a null parent drops the XML root's layout params, which is why
		// the next line sets MATCH_PARENT params explicitly.
		FichaCategoria ficha = (FichaCategoria) LayoutInflater.from(context).inflate(R.layout.item_categorias_padre,null);

		ficha.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		
		//busco las imagenes
		ficha.setImagenFondo(new BitmapDrawable(context.getResources(),
				MediaManager.getImage(categorias.get(indice).getImagenFondo(), context, Medidas.screenWidth(context),Medidas.screenHeigtht(context),3)));
		ficha.setIcono(new BitmapDrawable(context.getResources(),
				MediaManager.getImage(categorias.get(indice).getIcono(), context)));
		
		//pongo el texto
		ficha.setTitulo(categorias.get(indice).getTitulo());
		ficha.setDescripcion(categorias.get(indice).getDescripcion());
		
		return ficha;
	}

	@Override
	public int getCount() {
		// Each index from 0 to size-1 maps directly to a category in the list.
		return categorias.size();
	}

	@Override
	public float getAltoCabecera() {
		Rect boundsFuente = new Rect();
		Paint pintura = new Paint();
		
		float tamanoTextoTitulo;
		tamanoTextoTitulo = context.getResources().getDimension(R.dimen.tamano_titulo_categoria);
		pintura.setTextSize(tamanoTextoTitulo);
		
		pintura.setTypeface(Typefaces.getTitleTypeface());
		
		// Header height is the title font's line spacing at tamano_titulo_categoria, plus
		// margen_titulo_ficha above and below. With 30px spacing and an 8px margin, that is 30+16
		// = 46px.
		return (pintura.getFontSpacing()+(2 * context.getResources().getDimension(R.dimen.margen_titulo_ficha)));
	}

	@Override
	public boolean getPermitirAnimacionMov() {
		return true;
	}

	@Override
	protected int GetCabecerasEncima() {
		return 2;
	}

	@Override
	protected int getCabecerasDebajo() {
		return 1;
	}

	@Override
	public boolean getEsInfinito() {
		return true;
	}
	
	public ArrayList<CategoriaPadre> getDatos(){
		return this.categorias;
	}
}
