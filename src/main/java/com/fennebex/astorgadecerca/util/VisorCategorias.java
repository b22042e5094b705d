package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.view.animation.Animation;

import com.fennebex.astorgadecerca.adapters.AdapterPadreCategorias;
import com.fennebex.astorgadecerca.animaciones.AnimacionCategoriasPadre;

import java.util.ArrayList;
import java.util.List;

public class VisorCategorias  extends RelativeLayout {

    /**
     * Y of the ACTION_DOWN, or of the last move that went past 5 px; only the tap test in
     * onInterceptTouchEvent reads it.
     */
    float yAnterior;
    /**
     * Set in PonerMargenes to altoPantalla minus three header heights, which is the travel from
     * the expanded slot at 2h to the bottom slot at altoPantalla - h; for example 1000 - 3*100 =
     * 700.
     */
    float alturaGrande; //altura grande que ocupará a ventana principal;
    /**
     * Kept as floats so fractional proportional moves add up; each topMargin is the rounded value
     * of its entry.
     */
    float posiciones[]; //posiciones de cada unha das tarxetas dispostas no Relativelayout;
    float posicionesIniciales[];
    float altoPantalla;
    float anchoPantalla;
    /**
     * Tap zone chosen in movimientoClick: 2 is the top header, 1 the second header, 0 the expanded
     * card body and -1 anything else; magnetismo forces 1.
     */
    int salto;
    int cont;
    /**
     * Adapter indices of the categories shown by the topmost and bottommost cards; anadirNuevo and
     * anadirNuevoSubir step them by one and wrap them modulo layoutsCentrales.size().
     */
    int primeracarga;
    int ultimacarga;
    /**
     * Index of the expanded card; 4 matches the card that PonerMargenes places at twice the header
     * height.
     */
    public int posicionCreciente;
    /**
     * Counts onAnimationEnd calls in a tap round; with salto -1, the end that finds it equal to
     * the card count minus one runs ValoresPosicionesArriba.
     */
    int contArriba;
    /**
     * Cleared by the first animation start of a round and set again once the positions are
     * rotated, so onInterceptTouchEvent ignores taps in between.
     */
    public boolean puedeTocar;
    /**
     * Zero at the start of a round; the first onAnimationStart raises it, so the start work runs
     * only once per round.
     */
    int organizar;
    /**
     * Counts finished animations of a round; ValoresPosiciones compares it with the card count.
     */
    int vecesColocados;
    int auxiliar;
    /**
     * Index of the card whose top another card animates to, wrapped into the array range.
     */
    int posAux;
    /**
     * Set once the finger has moved more than 5 px from the down point; while it is set, the up
     * event is not treated as a tap.
     */
    boolean movido;
    AdapterPadreCategorias adapter;
    View.OnClickListener clickListener;
    /**
     * Every adapter category in adapter order; its size is the modulus for primeracarga and
     * ultimacarga.
     */
    List<FichaCategorias> layoutsCentrales;
    List<FichaCategorias> Todoslayouts;
    List<RelativeLayout.LayoutParams> Todosparams;
    Context c;
    /**
     * This field and the three below are filled from the card at the expanded slot just before
     * clickListener.onClick, so the listener can read them.
     */
    public int posicionParaClick;
    public String posicionTipoParaClick;
    public String posicionTituloParaClick;
    public String posicionImagenParaClick;

    /**
     * altoPantalla is used as given, while the width comes from displayMetrics; no cards exist
     * until setAdapterCategorias is called.
     */
    public VisorCategorias(Context c, DisplayMetrics displayMetrics, float altoPantalla)
    {
        super(c);
        this.c=c;
        contArriba=0;
        cont=0;
        this.altoPantalla=altoPantalla;
        this.anchoPantalla=displayMetrics.widthPixels;
        posicionCreciente=4;
        setPadding(0,0,0,0);
        puedeTocar= true;
        posicionParaClick=0;
    }


    /**
     * Stores the listener without passing it on to View, so it is called only from
     * movimientoClick, for taps on the expanded card body, with this view as its argument.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.clickListener= onClickListener;
    }

    /**
     * Must run before any move, tap or magnetismo, because those index posiciones and the lists
     * that CargarElementos creates.
     */
    public void setAdapterCategorias(AdapterPadreCategorias a)
    {
        adapter= a;
        CargarElementos();
    }

    /**
     * Copies every adapter category into layoutsCentrales; ColocarLayout then chooses which of
     * them become the cards.
     */
    public void CargarElementos()
    {
        layoutsCentrales= new ArrayList<FichaCategorias>();
        Todoslayouts= new ArrayList<FichaCategorias>();
        Todosparams= new ArrayList<LayoutParams>();
        setPadding(0, 0, 0, 0);
        for(int i=0; i<adapter.numCategorias(); i++)
        {
            layoutsCentrales.add((FichaCategorias) adapter.getCategoria(i));
        }

        ColocarLayout();

    }


    /**
     * Starts the card list with the last two categories and continues from category 0 until there
     * are eight cards. With 10 categories the cards are 8, 9, 0, 1, 2, 3, 4, 5, so primeracarga is
     * 8 and ultimacarga is 5. With 4 categories the first loop runs out, the second restarts at 0,
     * and the cards are 2, 3, 0, 1, 2, 3, 0, 1 with ultimacarga 1.
     */
    public void ColocarLayout()
    {
        boolean tipo=true;
        int cont2=2;
        primeracarga= adapter.numCategorias()-2;
        // The last two categories come first, so the list begins two cards before category 0,
        // matching the two tops that PonerMargenes puts above the screen.
        Todoslayouts.add((FichaCategorias) adapter.getCategoria(adapter.numCategorias()-2));
        Todoslayouts.add((FichaCategorias) adapter.getCategoria(adapter.numCategorias()-1));

        for(int i=0; i<adapter.numCategorias(); i++)
        {
            Todoslayouts.add((layoutsCentrales.get(i)));
            cont2++;
            // cont2 starts at 2 to count the two cards already added, so reaching 8 means eight
            // cards in total.
            if(cont2==8)
            {
                tipo=false;
                ultimacarga=i;
                break;
            }
        }

        // tipo stays true only when the first loop ran out of categories before reaching eight
        // cards.
        if(tipo) {
            for (int i = 0; i < adapter.numCategorias(); i++) {
                Todoslayouts.add((FichaCategorias) adapter.getCategoria(i));
                cont2++;
                if (cont2 == 8) {
                    ultimacarga=i;
                    break;
                }
                ultimacarga=i;
            }
        }

        posiciones=new float[Todoslayouts.size()];
        PonerMargenes();
    }

    /**
     * Computes each card's starting top, then adds each card as a child with that top as its
     * topMargin. With header height h = 100 and altoPantalla = 1000, the tops are -200, -100, 0,
     * 100, 200, 900, 1000 and 1100. That puts two cards above the screen, two header strips at the
     * top, the expanded card at 2h, one header at the bottom and the rest below.
     */
    public void PonerMargenes()
    {
        for(int i=0; i<Todoslayouts.size(); i++)
        {
            Todoslayouts.get(i).setClickable(true);

            // The card at posicionCreciente is passed 1 through colocarPaddingCabezaValorDer;
            // every other card gets colocarPaddingCabeza.
            if(posicionCreciente!=i)
            {
                Todoslayouts.get(i).colocarPaddingCabeza();
            }
            else{
                Todoslayouts.get(i).colocarPaddingCabezaValorDer(1);
            }

            if(i<5)
                posiciones[i]=adapter.getAltoCabecera()*(i-2);
            else if (i==5) {
                posiciones[i]= altoPantalla - adapter.getAltoCabecera();
                alturaGrande = altoPantalla - adapter.getAltoCabecera()*3f;// nova altura grande;
            }
            else if(i>5) {
                posiciones[i]=posiciones[i-1]+ adapter.getAltoCabecera();
            }
        }

        for(int i=0; i<Todoslayouts.size(); i++)
        {
            // Indexes 2 to 5, whose tops lie on screen, get full screen height; the others are one
            // header tall.
            if(i<=5&&i>=2) {
                Todosparams.add(new LayoutParams(Math.round(anchoPantalla), Math.round(altoPantalla)));
            }
            else
                Todosparams.add(new LayoutParams(Math.round(anchoPantalla), Math.round( adapter.getAltoCabecera())));

            Todosparams.get(i).topMargin=Math.round(posiciones[i]);
            addView(Todoslayouts.get(i), Todosparams.get(i));

            if(posicionCreciente!=i)
            {
                Todoslayouts.get(i).colocarPaddingCabeza();
            }
            else{
                Todoslayouts.get(i).colocarPaddingCabezaValorDer(1);
            }

            Todoslayouts.get(i).setClickable(true);
        }
        // Created here so that cargarPosicionesIniciales records the topMargins just assigned.
        posicionesIniciales=new float[Todoslayouts.size()];
        cargarPosicionesIniciales();
    }


    /*
     * MOVEMENT SECTION;
     */

    //movemos o layout
    public void moverLayout(float y, float y1) {
        // The expanded card moves by the whole drag y1 - y, and every other card by the header
        // height times the drag divided by alturaGrande, so a drag of alturaGrande shifts the rest
        // by one header. Example: with h = 100 and alturaGrande = 700, a drag of -350 moves the
        // expanded card up 350 and each other card up 50.
        float distancia= y1-y;

        // Upward moves stop one pixel past the expanded slot at 2h, and downward moves one pixel
        // past the bottom slot at altoPantalla - h. With h = 100, the expanded card at 900 and a
        // drag of -1000, the limit is 700, so the drag becomes -701 and the card ends at 199.
        if(distancia <0 && Math.abs(distancia) > Math.abs(posiciones[posicionCreciente]-adapter.getAltoCabecera()*2)) { //limita a distancia para que non pase do limite
            distancia=-1*(Math.abs(posiciones[posicionCreciente]-adapter.getAltoCabecera()*2)+1);
        } else if(distancia>0 && Math.abs(distancia) > Math.abs(altoPantalla-adapter.getAltoCabecera()-posiciones[posicionCreciente])) {
            distancia=Math.abs(altoPantalla-adapter.getAltoCabecera()-posiciones[posicionCreciente])+1;
        }

        posiciones[posicionCreciente]+=distancia;

        Todosparams.get(posicionCreciente).topMargin=Math.round(posiciones[posicionCreciente]);

        float proporcionCrecemento= (adapter.getAltoCabecera()*distancia)/alturaGrande;

        for(int i=0; i<Todosparams.size(); i++)
        {
            if(i!=posicionCreciente) {
                // A zero distance leaves the other cards' margins unchanged.
                if (distancia != 0) {
                    posiciones[i] = posiciones[i] + proporcionCrecemento;
                    Todosparams.get(i).topMargin=Math.round(posiciones[i]);
                }
            }
        }

        //TODO controlar que cando está o ultimo o primo faga un rebote cara o interior
        requestLayout();
        // Cards that left the band are recycled first, which can change posicionCreciente; the
        // drawing order and the heights are then worked out from the updated positions.
        RecolocacionEnLista();
        ReorganizarLayouts();
        CambiarAlturas();
    }

    /**
     * Sets each card's height, then blends header paddings between neighbouring cards according to
     * how far a card sits above the expanded slot.
     */
    public void CambiarAlturas()
    {
        float alturaCabeceraEnPorcentaxe=adapter.getAltoCabecera()*4;

        for(int i=0; i<posiciones.length; i++)
        {
            if((posiciones[i] <= adapter.getAltoCabecera()*-2) && (posiciones[i] > (adapter.getAltoCabecera()*2)))
            {
                float porcentaxeGanada= (adapter.getAltoCabecera()*2) +posiciones[i];
                porcentaxeGanada = porcentaxeGanada *100 / alturaCabeceraEnPorcentaxe;
                Todosparams.get(i).height=(int)(alturaGrande*porcentaxeGanada);
            }
            else
            {
                Todosparams.get(i).height=(int)altoPantalla;

            }
            // A card whose top lies between h and 2h gets right padding (top - h) / h, and the
            // next card in circular order gets the same value as left padding; with h = 100, a top
            // of 150 gives 0.5. The last index passes its value to card 0.
            if((posiciones[i] >= adapter.getAltoCabecera()) && (posiciones[i] <=adapter.getAltoCabecera()*2))
            {
                float porcentaxe= (posiciones[i]- adapter.getAltoCabecera() ) *1;
                float porcentaxeg= porcentaxe/ adapter.getAltoCabecera();
                Todoslayouts.get(i).colocarPaddingCabezaValorDer(porcentaxeg);

                if(i+1>=Todoslayouts.size()) {
                    Todoslayouts.get(0).colocarPaddingCabezaValorIzq(porcentaxeg);
                }
                else {
                    Todoslayouts.get(i + 1).colocarPaddingCabezaValorIzq(porcentaxeg);
                }
            }
        }
    }

    /**
     * Moves like moverLayout but without the slot limits, applying the distance in steps of at
     * most alturaGrande. RecolocacionEnLista runs after each step and can change
     * posicionCreciente, so each step moves whichever card is expanded at that moment. Heights are
     * not recalculated here.
     */
    public void moverDespues(float distancia) {
        // Clamps the step into [-alturaGrande, alturaGrande]; for example -900 with alturaGrande
        // 700 gives -700.
        float paso= Math.max(-alturaGrande, Math.min(alturaGrande, distancia));
        posiciones[posicionCreciente]+=paso;
        Todosparams.get(posicionCreciente).topMargin=Math.round(posiciones[posicionCreciente]);
        float proporcionCrecemento= (adapter.getAltoCabecera()*paso)/alturaGrande;

        for(int i=0; i<Todosparams.size(); i++)
        {
            if(i!=posicionCreciente) {
                if (distancia != 0) {
                    posiciones[i] = posiciones[i] + proporcionCrecemento;
                    Todosparams.get(i).topMargin=Math.round(posiciones[i]);
                }
            }
        }

        requestLayout();
        RecolocacionEnLista();
        ReorganizarLayouts();

        // Each call applies at most alturaGrande of the distance and then recurses with the rest.
        // For example, 1500 with alturaGrande 700 applies 700, then 700, then 100.
        if(distancia<0 && Math.abs(distancia) > alturaGrande)
        {
            moverDespues(distancia + alturaGrande);
        }
        else if(distancia>0 && distancia> alturaGrande)
        {
            moverDespues(distancia - alturaGrande);
        }

    }

    /**
     * Recycles cards that leave the band from -2h to altoPantalla + 2h, keeping the stack
     * contiguous. A card too far down goes one header above the topmost card, and a card too far
     * up goes one header below the lowest card. With h = 100 and altoPantalla = 1000 the limits
     * are 1200 and -200, so a card at 1210 jumps to the topmost top minus 100.
     */
    public void RecolocacionEnLista()
    {
        // The lower limit is tested with >= and the upper one strictly, so a card exactly at -2h
        // stays where it is.
        for(int i=Todoslayouts.size()-1; i>=0; i--)
        {
            if(posiciones[i]>= altoPantalla + adapter.getAltoCabecera()*2f)
            {
                posiciones[i]=posiciones[posicionMargenMinimo()]-adapter.getAltoCabecera();
                Todosparams.get(i).topMargin=Math.round(posiciones[i]);
                // A card moved from the bottom to the top means the stack has moved down a slot,
                // so the expanded index steps back one, wrapping from 0 to the last index; the
                // opposite case steps forward and wraps to 0.
                posicionCreciente--;
                if(posicionCreciente<0)
                {
                    posicionCreciente= Todoslayouts.size()-1;
                }
            }
            else if (posiciones[i]< adapter.getAltoCabecera()*-2f)
            {
                posiciones[i]= posiciones[posicionMargenMaximo()]+ adapter.getAltoCabecera();
                Todosparams.get(i).topMargin=Math.round(posiciones[i]);
                posicionCreciente++;
                if(posicionCreciente> posiciones.length-1)
                {
                    posicionCreciente=0;
                }
            }
        }
    }

    /**
     * Each bringToFront puts its card above all earlier ones, so the card just before the topmost
     * in circular order ends up frontmost, and lower cards overlap upper ones.
     */
    public void ReorganizarLayouts() //Trae ao frente os layouts en orde, empezando polo de marxe mínima
    {
        int abajo=posicionMargenMinimo();
        for(int i=abajo; i<Todoslayouts.size(); i++)
            Todoslayouts.get(i).bringToFront();

        if(abajo!=0)
            for(int i=0; i<abajo; i++)
            Todoslayouts.get(i).bringToFront();

    }

    /**
     * Returns the index of the smallest top; because the comparison is strict, ties go to the
     * lower index. Callers treat it as the topmost card.
     */
    public int posicionMargenMinimo()
    {
        int menor=0;
        for(int i=0; i<posiciones.length; i++)
            if(posiciones[i]<posiciones[menor])
                menor=i;

        return menor;
    }

    public int posicionMargenMaximo()
    {
        int mayor=0;
        for(int i=0; i<Todosparams.size(); i++)
            if(posiciones[i]> posiciones[mayor])
                mayor=i;

        return mayor;
    }


    /**
     * Runs after a downward shift. It steps both load indices back one, so 0 becomes
     * layoutsCentrales.size() - 1, and puts the category before the previous first one into the
     * topmost card. The new view is added at child index 0 with the old card's params, so it
     * starts behind all others and keeps that slot's position and size.
     */
    private void anadirNuevo() {
        primeracarga --;
        ultimacarga--;
        if(primeracarga<0)
            primeracarga+= layoutsCentrales.size();

        if(ultimacarga<0)
            ultimacarga+= layoutsCentrales.size();

        int minimo= posicionMargenMinimo();
        // removeView followed by addView keeps the number of children the same while the slot
        // changes its content.
        removeView(Todoslayouts.get(minimo));
        Todoslayouts.set(minimo, (FichaCategorias) adapter.getCategoria(primeracarga));
        addView(Todoslayouts.get(minimo), 0, Todosparams.get(minimo));

        Todoslayouts.get(minimo).colocarPaddingCabeza();
        Todoslayouts.get(minimo).setClickable(true);
        for (int i=0; i<Todoslayouts.size(); i++) {
        }
        // Heights are reset according to whether each top is on screen.
        ColocarAlturas();

    }

    /**
     * A card whose top lies outside 0..altoPantalla gets one header height and the rest full
     * screen height; a top of exactly 0 or altoPantalla counts as on screen.
     */
    public void ColocarAlturas()
    {
        for(int i=0; i<posiciones.length; i++)
        {
            if ((posiciones[i] <0) || (posiciones[i]>altoPantalla))
                Todosparams.get(i).height= (int) adapter.getAltoCabecera();
            else
                Todosparams.get(i).height= (int) altoPantalla;
        }
    }

    /**
     * A tap on the expanded card reports it to the listener; any other tap shifts the stack by
     * animating every card to a neighbour's top. With h = 100 and altoPantalla = 1000, y 50 gives
     * salto 2, 150 gives 1 and 500 gives 0. A y of 950, or any y at or below 0, gives -1.
     */
    public void movimientoClick(float y1) {
        vecesColocados=0;

        if(y1>0 && y1 < adapter.getAltoCabecera()+0)
        {
            salto=2;
        }
        else if(y1>= adapter.getAltoCabecera()+0 && y1< adapter.getAltoCabecera()*2+0)
        {
            salto=1;

        }
        else if(y1>= adapter.getAltoCabecera()*2 && y1< altoPantalla - adapter.getAltoCabecera())
        {
            salto=0;
        }
        else
        {
            salto=-1;
        }

        if(salto==0) {
            for (int i = 0; i < posiciones.length; i++) {
                // Only a card whose top is exactly 2h is reported; if none is there, the four
                // fields keep their earlier values. clickListener is called with no null check, so
                // setOnClickListener must have been called first.
                if(posiciones[i]== adapter.getAltoCabecera()*2)
                {
                    posicionParaClick=Todoslayouts.get(i).getid_padre(); //conseguimos a posicion da categoria a a que chamaremos.
                    posicionTipoParaClick=Todoslayouts.get(i).getTipo();//para que almacene o tipo da categoria
                    posicionTituloParaClick=Todoslayouts.get(i).getTitulo();//para que almacene o titulo da categoria
                    posicionImagenParaClick=Todoslayouts.get(i).getImagen();
                    break;
                }
            }

            clickListener.onClick(this);

            return;
        }

        // temp keeps the previously expanded index for the animation flags. The arithmetic gives
        // posicionCreciente + 1 for salto -1 and posicionCreciente - 1 for salto 1 or 2; for salto
        // 2, -2 / -2 = 1, so 4 becomes 3.
        int temp= posicionCreciente;
        if (salto == -1)
            posicionCreciente = posicionCreciente - (salto * -1 / salto);
        else
            posicionCreciente = posicionCreciente - (salto * -1 / (-salto));

        // Wraps into range: -1 becomes the last index, and one past the end becomes 0.
        if (posicionCreciente < 0) {
            posicionCreciente += posiciones.length;
        } else if (posicionCreciente >= Todoslayouts.size()) {
            posicionCreciente = 0;
        }

        if(salto!=-1) {
            OrganizarLayoutsParaAnimacion();
        }
        contArriba=0;
        organizar=0;
        for(int i=0; i<posiciones.length; i++) {

            auxiliar=i;
            // For salto 1 or 2 each card animates to the top of the next index, one slot down; for
            // -1 it animates to the top of the previous index, one slot up. The last index targets
            // 0 and index 0 targets the last.
            if(salto>0) {
                posAux = i + 1;
            }
            else
            {
                posAux=i-1;
            }
            if (posAux >= posiciones.length)
            {
                posAux -= posiciones.length;
            }else
            {
                if(posAux <0) {
                    posAux += posiciones.length;
                }
            }

            // Cards below length - 1 - salto use the listener that also does the once-per-round
            // start work; with eight cards that is indexes 0-5 for salto 1, 0-4 for salto 2 and
            // all eight for -1. The other cards instead re-sort the drawing order after each end
            // for salto 1 and 2.
            if(i<posiciones.length-1-salto) {

                boolean debaixoAniba;
                // debaixoAniba is true for y1 in (0, h]; this upper bound is inclusive, unlike the
                // < h test that picks salto 2.
                if(y1>0 && y1<=adapter.getAltoCabecera()) {
                    debaixoAniba=true;
                }else {
                    debaixoAniba=false;
                }

                AnimacionCategoriasPadre animacion;
                // Flag pairs passed: (true, true) for the newly expanded card, (true, false) for
                // the card expanded before, and (false, false) for the rest.
                if(posicionCreciente==i) {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, debaixoAniba, true, true);
                } else if(i== temp)
                {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, debaixoAniba, true, false);
                }
                else {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, debaixoAniba, false, false);
                }
                // setFillAfter keeps each card's final animated transform after the animation
                // ends.
                animacion.setFillAfter(true);

                animacion.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Only the first start in a round sorts the drawing order and blocks taps.
                        if(organizar==0) {
                            if(salto!=-1) {
                                OrganizarLayoutsParaAnimacion();
                            }
                            puedeTocar=false;
                            organizar++;
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // vecesColocados counts finished animations. ValoresPosiciones only acts
                        // when the count reaches posiciones.length, after the last end, and
                        // resets it then.
                        vecesColocados++;
                        if (salto == 1)
                        {
                            ValoresPosiciones(false);
                        }

                        else if(salto==2)
                        {
                            ValoresPosiciones(true);
                        }
                        else if(contArriba==Todoslayouts.size() -1) //cando remata a última animación colócase o layout novo na primeira posición
                        {
                            ValoresPosicionesArriba();
                        }
                        contArriba++;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                Todoslayouts.get(i).startAnimation(animacion);
            }
            else
            {
                boolean debaixoAniba;
                if(y1>0 && y1<=adapter.getAltoCabecera())
                    debaixoAniba=true;
                else
                    debaixoAniba=false;

                AnimacionCategoriasPadre animacion;
                if(posicionCreciente==i) {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, debaixoAniba, true, true);
                } else if(i== temp)
                {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, debaixoAniba, true, false);
                }
                else {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, debaixoAniba, false, false);
                }
                animacion.setFillAfter(true);

                animacion.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        vecesColocados++;
                        if (salto == 1) {

                            ValoresPosiciones(false);
                            OrganizarLayoutsParaAnimacion();

                        }
                        else if(salto==2)
                        {
                            ValoresPosiciones(true);
                            OrganizarLayoutsParaAnimacion();
                        }
                        else if(contArriba==Todoslayouts.size()-1) //cando remata a última animación colócase o layout novo na primeira posición
                        {
                            ValoresPosicionesArriba();
                        }
                        contArriba++;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                Todoslayouts.get(i).startAnimation(animacion);
            }
        }
        // For salto 1 the drawing order is also reset to the circular order at once, after all the
        // animations have been started.
        requestLayout();
        if(salto==1) {
            ReorganizarLayouts();
        }

    }



    /**
     * Mirror of anadirNuevo for an upward shift. It steps both load indices forward, wrapping to 0
     * at layoutsCentrales.size(), and loads the category after the previous last one into the
     * bottommost card. With 10 categories and ultimacarga 9, the card receives category 0.
     */
    private void anadirNuevoSubir() {
        primeracarga ++;
        ultimacarga++;
        if(primeracarga>=layoutsCentrales.size())
            primeracarga=0;

        if(ultimacarga>= layoutsCentrales.size())
            ultimacarga=0;


        int posMax= posicionMargenMaximo();
        removeView(Todoslayouts.get(posMax));
        Todoslayouts.set(posMax, (FichaCategorias) adapter.getCategoria(ultimacarga));

        addView(Todoslayouts.get(posMax), 0, Todosparams.get(posMax));

        Todoslayouts.get(posMax).colocarPaddingCabeza();
        Todoslayouts.get(posMax).setClickable(true);
        for (int i=0; i<Todoslayouts.size(); i++) {
        }
        ColocarAlturas();


    }


    /**
     * Makes posiciones match the upward animation: each card takes the previous index's top and
     * card 0 takes the old last top, so [a, b, c, d] becomes [d, a, b, c]. The card that is now
     * lowest gets the next category, cards outside the band are recycled, and taps are allowed
     * again.
     */
    public void ValoresPosicionesArriba()
    {
        // The last value is saved before the backward loop overwrites it.
        float guardado=posiciones[posiciones.length-1];
        for(int i=posiciones.length-1; i>=0; i--) {
            if(i==0) {
                posiciones[i]= guardado;
            }
            else
                posiciones[i]= posiciones[i-1];
        }
        anadirNuevoSubir();
        RecolocacionEnLista();
        ReorganizarLayouts();
        puedeTocar=true;
    }


    /**
     * Brings the lowest card to the front first, so every later bringToFront places a card above
     * it and it is drawn behind all the others. The remaining cards follow circular order from the
     * topmost card, as in ReorganizarLayouts.
     */
    public void OrganizarLayoutsParaAnimacion()
    {

        int mayor=posicionMargenMaximo();
        Todoslayouts.get(mayor).bringToFront();
        int abajo=posicionMargenMinimo();
        for(int i=abajo; i<Todoslayouts.size(); i++)
            if( i != mayor)
                Todoslayouts.get(i).bringToFront();

        if(abajo!=0)
            for(int i=0; i<abajo; i++)
                if( i != mayor)
                    Todoslayouts.get(i).bringToFront();
    }


    /**
     * Runs its body only on the end that makes vecesColocados equal the card count. It shifts
     * posiciones to match the downward animation: card i takes the top of i + 1 and the last card
     * the old first top, so [a, b, c, d] becomes [b, c, d, a]. It then loads the previous category
     * into the topmost card and allows taps again. With bajar true it starts a second one-slot
     * round, which is how a tap on the top header moves two slots.
     */
    public void ValoresPosiciones(boolean bajar) {

        if(vecesColocados==posiciones.length) {
            float guardado = posiciones[0];
            for (int i = 0; i < posiciones.length; i++) {
                if (i == posiciones.length - 1) {
                    posiciones[i] = guardado;
                } else {
                    posiciones[i] = posiciones[i + 1];
                }
            }

            // Reset before the second round starts, so its ends are counted from zero; the nested
            // calls pass false, so the chain stops after two rounds.
            vecesColocados = 0;
            for (int i = 0; i < posiciones.length; i++) {
            }

            anadirNuevo();
            puedeTocar = true;
            if (bajar) {


                organizar=0;

                int temp= posicionCreciente;
                // One more step back for the second slot: 3 becomes 2, and 0 becomes the last
                // index.
                posicionCreciente--;
                if(posicionCreciente<0)
                    posicionCreciente+= posiciones.length;

                for (int i = 0; i < posiciones.length; i++) {
                    auxiliar=i;
                    // salto is still 2 here, so with eight cards indexes 0-4 pass debaixoAniba
                    // true and get the start listener, while 5-7 pass false.
                    if (i < posiciones.length - 1 - salto) {
                        posAux=i+1;
                        if (posAux>= posiciones.length)
                        {
                            posAux-= posiciones.length;
                        }
                        else if (posAux < 0) {
                            posAux+= posiciones.length;
                        }


                        AnimacionCategoriasPadre animacion;
                        if(posicionCreciente==i) {
                            animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, true, true, true);
                        } else if(i== temp)
                        {
                            animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, true, true, false);
                        }
                        else {
                            animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, true, false, false);
                        }

                        animacion.setFillAfter(true);

                        animacion.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if(organizar==0) {
                                    OrganizarLayoutsParaAnimacion();
                                    puedeTocar=false;
                                    organizar++;
                                }

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                vecesColocados++;
                                ValoresPosiciones(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        Todoslayouts.get(i).startAnimation(animacion);
                    } else {
                        posAux = i + 1;
                        if (posAux >= posiciones.length) {
                            posAux -= posiciones.length;
                        }


                        AnimacionCategoriasPadre animacion;
                        if(posicionCreciente==i) {
                            animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, false, true, true);
                        } else if(i== temp)
                        {
                            animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, false, true, false);
                        }
                        else {
                            animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, false, false, false);
                        }

                        animacion.setFillAfter(true);

                        animacion.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                vecesColocados++;
                                ValoresPosiciones(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        Todoslayouts.get(i).startAnimation(animacion);
                    }
                }
            }
        }
    }

    /**
     * Only watches the gesture and always returns false, so the events still reach the children. A
     * down records y, and a move beyond 5 px marks the gesture as moved. An up with no movement
     * while puedeTocar is true becomes a tap at the up event's y.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) { //se o dedo se move máis de 5 px non se trata como click

        float y1= event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                movido=false;
                yAnterior=y1;
                break;
            case MotionEvent.ACTION_MOVE:
                // The 5 px check compares with the down point, because yAnterior only changes
                // once the gesture is marked as moved.
                if(Math.abs(yAnterior - y1) >5)
                {
                    movido=true;
                    yAnterior=y1;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!movido && puedeTocar) {
                    movimientoClick(y1);
                }
                break;
        }
        return false;
    }

    public void cargarPosicionesIniciales() //garda o topMargin inicial de cada layout
    {
        for(int i=0; i<Todoslayouts.size(); i++)
        {
            // topMargin is an int, so these are the rounded values of posiciones.
            posicionesIniciales[i]= Todosparams.get(i).topMargin;
        }

    }

    /**
     * Runs the salto 1 tap round with no tap. posicionCreciente steps back one (4 becomes 3, 0
     * becomes the last index), each card animates to the next index's top, and ValoresPosiciones
     * then rotates posiciones and loads the previous category into the topmost card. Every card
     * gets debaixoAniba false. It resets vecesColocados, contArriba and organizar but leaves
     * puedeTocar alone, and the first animation start clears it.
     */
    public void magnetismo() {
        salto=1;
        vecesColocados=0;
        int temp= posicionCreciente;
        if (salto == -1)
            posicionCreciente = posicionCreciente - (salto * -1 / salto);
        else
            posicionCreciente = posicionCreciente - (salto * -1 / (-salto));

        if (posicionCreciente < 0) {
            posicionCreciente += posiciones.length;
        } else if (posicionCreciente >= Todoslayouts.size()) {
            posicionCreciente = 0;
        }

        OrganizarLayoutsParaAnimacion();
        contArriba=0;
        organizar=0;
        for(int i=0; i<posiciones.length; i++) {

            auxiliar=i;
            if(salto>0) {
                posAux = i + 1;
            }
            else
            {
                posAux=i-1;
            }
            if (posAux >= posiciones.length)
            {
                posAux -= posiciones.length;
            }else
            {
                if(posAux <0) {
                    posAux += posiciones.length;
                }
            }

            // With eight cards, indexes 0-5 get the start listener and 6-7 get the one that
            // re-sorts the drawing order after each end.
            if(i<posiciones.length-1-salto) {

                AnimacionCategoriasPadre animacion;
                if(posicionCreciente==i) {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, false, true, true);
                } else if(i== temp)
                {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, false, true, false);
                }
                else {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, false, false, false);
                }
                animacion.setFillAfter(true);

                animacion.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if(organizar==0) {
                            if(salto!=-1) {
                                OrganizarLayoutsParaAnimacion();
                            }
                            puedeTocar=false;
                            organizar++;
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        vecesColocados++;
                        if (salto == 1)
                        {
                            ValoresPosiciones(false);
                        }

                        else if(salto==2)
                        {
                            ValoresPosiciones(true);
                        }
                        else if(contArriba==Todoslayouts.size() -1) //cando remata a última animación colócase o layout novo na primeira posición
                        {
                            ValoresPosicionesArriba();
                        }
                        contArriba++;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                Todoslayouts.get(i).startAnimation(animacion);
            }
            else
            {
                AnimacionCategoriasPadre animacion;
                if(posicionCreciente==i) {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, false, true, true);
                } else if(i== temp)
                {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, false, true, false);
                }
                else {
                    animacion = new AnimacionCategoriasPadre(Todoslayouts.get(i), posiciones[i], posiciones[posAux], Todosparams.get(i), VisorCategorias.this, false, false, false);
                }
                animacion.setFillAfter(true);

                animacion.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        vecesColocados++;
                        if (salto == 1) {

                            ValoresPosiciones(false);
                            OrganizarLayoutsParaAnimacion();

                        }
                        else if(salto==2)
                        {
                            ValoresPosiciones(true);
                            OrganizarLayoutsParaAnimacion();
                        }
                        else if(contArriba==Todoslayouts.size()-1) //cando remata a última animación colócase o layout novo na primeira posición
                        {
                            ValoresPosicionesArriba();
                        }
                        contArriba++;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                Todoslayouts.get(i).startAnimation(animacion);
            }
        }
        // salto is 1 here, so the drawing order is reset right after the animations start.
        requestLayout();
        if(salto==1) {
            ReorganizarLayouts();
        }
    }
}
