/*
 * Lays out the adapter's category cards as full-screen layers placed by top margin, so one card
 * shows open and the others show only a header strip, and animates them into a new arrangement
 * when a card is tapped. PonerMargenes builds the first arrangement in posiciones.
 * onInterceptTouchEvent passes each tap without movement to movimientoClick, which finds the
 * tapped card and picks a case from the header rows at the bottom and the strip the tap fell in.
 * Some cases chain further stages through the private helpers from animation end callbacks.
 * puedeTocar keeps out taps until a sequence ends, and setAdapterCategorias must run before the
 * first tap.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.fennebex.astorgadecerca.adapters.AdapterPadreCategorias;
import com.fennebex.astorgadecerca.animaciones.AnimacionCategoriasFichas;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards are added in index order, so card i+1 is drawn over card i. The visible part of card i
 * runs from posiciones[i] down to posiciones[i+1], or to the bottom for the last card. A negative
 * top pushes a header above the view's top edge.
 */
public class VisorCategoriasFichas extends RelativeLayout{

    /**
     * Screen width in pixels from the DisplayMetrics, used as the width of every card's
     * LayoutParams.
     */
    float anchoPantalla;
    /**
     * Height handed to the constructor rather than read from the metrics. It is each card's height
     * and the base of every bottom-strip test and target, which take the form altoPantalla minus a
     * whole number of header heights.
     */
    float altoPantalla;
    /**
     * Stored by the setOnClickListener override and called directly from movimientoClick with this
     * view as argument. It must be set before the open card, or a lone card, is tapped.
     */
    View.OnClickListener clickListener;
    /**
     * Source of the cards and of getAltoCabecera, the header height used for every position. It is
     * set once through setAdapterCategorias and read again on each tap.
     */
    AdapterPadreCategorias adapter;
    /**
     * Top margin of each card by index, in pixels. Each animation writes its target here as soon
     * as it is created, so while a sequence plays the array already holds the arrangement being
     * moved to, and later stages read those targets.
     */
    float[] posiciones;
    /**
     * Index of the tapped card. Being static, it holds one value for all instances of this class,
     * and the animation callbacks read it after movimientoClick has returned.
     */
    static int seleccionado;

    /**
     * Cards fetched by CargarElementos. ColocarLayout reads only its size.
     */
    List<Ficha> layoutsCentrales;

    List<Ficha> Todoslayouts;

    /**
     * LayoutParams each card was added with, at the same index as its card. The animations are
     * handed these objects.
     */
    List<RelativeLayout.LayoutParams> Todosparams;

    /**
     * Grows by one for each card ColocarLayout adds.
     */
    int ultimacarga;

    /**
     * Set by a MOVE of more than 5 pixels and cleared on DOWN. An UP while it is true is not
     * treated as a tap.
     */
    boolean movido;
    /**
     * Y of the DOWN event, replaced only when a MOVE passes the threshold.
     */
    float yAnterior;

    int cont;
    int contArriba;

    /**
     * Distance from an open card's top to the next card's top. PonerMargenes sets it to
     * altoPantalla less one header per bottom row. With a height of 1000 and headers of 100, that
     * is 900 for two cards, 800 for three and 700 for four or more.
     */
    float alturaGrande;

    /**
     * Index of the open card, 0 after construction. Tapping it reports it instead of moving cards,
     * and PonerMargenes gives it a different padding call from the others.
     */
    public int posicionCreciente;
    /**
     * Id, type, title and description of the reported card, copied from its Ficha right before the
     * listener's onClick runs. They are public so code outside this view can read them.
     */
    public int posicionParaClick;
    public String posicionTipoParaClick;
    public String posicionTituloParaClick;
    public String posicionDescripcionParaClick;
    /**
     * True when a tap may start movimientoClick. It is false from the start of a tap until the
     * sequence that tap started gives touch back.
     */
    public boolean puedeTocar;

    /**
     * Counts finished animations in the passes that move every card. The step that waits for all
     * of them runs once, when the count reaches posiciones.length. It is reset before each such
     * pass.
     */
    int vecesColocados;
    /**
     * Last animation built. movimientoClick clears it first and tests it for null at the end to
     * learn whether any case started a move.
     */
    AnimacionCategoriasFichas animation;

    /**
     * Guard that lets ValoresPosiciones run once; movimientoClick sets it back to 0.
     */
    int colocaciones=0;
    Context c;

    /**
     * Records sizes and starting state only. No card view exists until setAdapterCategorias is
     * called.
     */
    public VisorCategoriasFichas(Context context, DisplayMetrics dm, float alturaPantalla) {
        super(context);

        this.c = context;

        this.contArriba=0;

        cont=0;

        this.altoPantalla=alturaPantalla;
        this.anchoPantalla=dm.widthPixels;

        posicionCreciente=0;

        // Zero padding keeps each card's topMargin equal to its distance from this view's top
        // edge, the same space that touch y values use.
        this.setPadding(0,0,0,0);

        puedeTocar=true;

        posicionParaClick=0;

        vecesColocados=0;

    }

    /**
     * Keeps the listener without passing it to the View superclass. The listener therefore runs
     * only when movimientoClick calls it for the open card or a single card.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Setting the adapter builds and adds the card views at once, so the adapter must already hold
     * its categories.
     */
    public void setAdapterCategorias(AdapterPadreCategorias adapter) {
        this.adapter = adapter;
        CargarElementos();
    }

    public void CargarElementos(){

        layoutsCentrales=new ArrayList<Ficha>();
        Todoslayouts=new ArrayList<Ficha>();
        Todosparams= new ArrayList<RelativeLayout.LayoutParams>();

        this.setPadding(0, 0, 0, 0);

            // Each result of getCategoria is cast to Ficha, so a category of any other type throws
            // a ClassCastException here.
            for(int i=0;i<adapter.numCategorias();i++){
                layoutsCentrales.add((Ficha) adapter.getCategoria(i));
            }

            ColocarLayout();
    }


    public void ColocarLayout(){

        for (int i=0; i<layoutsCentrales.size();i++){

            // Fetches category i again from the adapter instead of taking the entry already in
            // layoutsCentrales.
            Todoslayouts.add((Ficha) adapter.getCategoria(i));
            ultimacarga++;

        }

        posiciones=new float[Todoslayouts.size()];

        PonerMargenes();

    }

    /**
     * Computes the starting tops, then adds each card with a full-screen LayoutParams whose
     * topMargin is its top. Card 0 sits at 0 and the rest fill up to three header rows at the
     * bottom. From the fifth card on, tops are altoPantalla or lower.
     */
    public void PonerMargenes(){

        for(int i=0;i<Todoslayouts.size();i++){

            Todoslayouts.get(i).setClickable(true);

            // The open card gets colocarPaddingCabezaValorDer(1) and every other card
            // colocarPaddingCabeza(). The same choice is made again after each card is added.
            if(posicionCreciente!=i)
                Todoslayouts.get(i).colocarPaddingCabeza();
            else Todoslayouts.get(i).colocarPaddingCabezaValorDer(1);

            // getAltoCabecera()*0 is 0, so the first card always starts at the top edge.
            if(i==0){

                posiciones[i]=adapter.getAltoCabecera()*i;

            }
            else if(adapter.numCategorias()==2){
                // Two cards: the second shows one header row at the bottom, at 900 for a height of
                // 1000 and headers of 100, and card 0 stays open above it.
                alturaGrande=altoPantalla-adapter.getAltoCabecera();
                posiciones[i]=alturaGrande;
            }
            else if(adapter.numCategorias()==3){

                if(i==1){

                    // Three cards: card 1 starts two headers above the bottom and card 2 one
                    // header lower. A height of 1000 and headers of 100 give 0, 800, 900.
                    alturaGrande=(altoPantalla-adapter.getAltoCabecera()*2);
                    posiciones[i]=alturaGrande;

                }
                else if(i>1){
                    posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
                }

            }
            else{

                if(i==1){
                    // Four or more cards: card 1 starts three headers above the bottom and each
                    // later card one header lower, so five cards give 0, 700, 800, 900, 1000. With
                    // a single card only i == 0 runs, so this branch is not reached.
                    alturaGrande=altoPantalla-adapter.getAltoCabecera()*3;
                    posiciones[i]=alturaGrande;

                }
                else if(i>1){
                    posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
                }

            }
        }

        for (int i=0; i<Todoslayouts.size();i++){

            // Every card has the full size of the screen; only topMargin differs. Math.round turns
            // the float tops into int margins, so fractional positions are rounded at this point.
            Todosparams.add(new RelativeLayout.LayoutParams(Math.round(anchoPantalla), Math.round(altoPantalla)));
            Todosparams.get(i).topMargin=Math.round(posiciones[i]);
            addView(Todoslayouts.get(i), Todosparams.get(i));

            if(posicionCreciente!=i)
                Todoslayouts.get(i).colocarPaddingCabeza();
            else Todoslayouts.get(i).colocarPaddingCabezaValorDer(1);
            Todoslayouts.get(i).setClickable(true);

        }
    }

    /**
     * Handles one tap at height y in this view's coordinates. With two or more cards it finds the
     * card under y, then either reports that card when it is already open or picks an arrangement
     * case from numLayoutAbajo and the strip y falls in. With one card it reports that card; with
     * none it only gives touch back.
     */
    public void movimientoClick(float y) {

        // Lets ValoresPosiciones run once during this tap.
        colocaciones=0;
        // Touch stays blocked until an animation end callback sets puedeTocar to true. A path that
        // starts no animation gives it back before this method returns.
        puedeTocar=false;
        // Cleared so the check at the end can tell whether any branch built an animation.
        animation=null;

        if(adapter.numCategorias()>1) {

            // Stays 0 when no band matches, for example when y lies exactly on a card's top,
            // because the comparisons are strict.
            seleccionado=0;

            // Find the card whose band contains the touched y
            for (int i=0; i<posiciones.length; i++) {

                if (i<posiciones.length-1 ) {
                    // With tops 0, 700, 800, 900, 1000, a tap at 750 selects card 1, a tap at 950
                    // card 3 and a tap at 50 card 0.
                    if (posiciones[i] < y && posiciones[i + 1] > y) {
                        seleccionado=i;
                        break;
                    }
                } else {
                    if (posiciones[i] < y) {
                        seleccionado=i;
                        break;
                    }
                }
            }

            // Tapping the card that is already open reports it instead of moving anything. Its id,
            // type, title and description go into the public fields for the listener to read, then
            // onClick receives this view. clickListener must be set before such a tap. puedeTocar
            // is set back to true before this method returns, since no animation runs.
            if(posicionCreciente==seleccionado){

                posicionParaClick= Todoslayouts.get(seleccionado).getid_padre();
                posicionTipoParaClick=Todoslayouts.get(seleccionado).getTipo();
                posicionTituloParaClick=Todoslayouts.get(seleccionado).getTitulo();
                posicionDescripcionParaClick = Todoslayouts.get(seleccionado).getDescripcion();

                clickListener.onClick(this);

            }
            else{

                    // Three header rows at the bottom, as in the starting arrangement for four or
                    // more cards. The strip y falls in decides which card opens.
                    if (numLayoutAbajo() == 3) {

                        // Tap on the lowest header row. Take five cards, a height of 1000 and
                        // headers of 100: tops 0, 700, 800, 900, 1000 and y = 950 give
                        // seleccionado 3. This stage sets posiciones[1] to 100.
                        // repetirTresAbajoDosFalse then sets posiciones[2] to 200, and
                        // repetirTresAbajoDosTrue restacks to -100, 0, 100, 200, 900, which leaves
                        // card 3 open and card 0's header above the top edge.
                        if (y < altoPantalla && y > altoPantalla - adapter.getAltoCabecera()) {
                            // valorInicial and valorFinal are both posiciones[0], and
                            // posiciones[0] is not rewritten; only the flags differ from a move.
                            Ficha myView=Todoslayouts.get(0);
                            float valorInicial=posiciones[0];
                            float valorFinal=posiciones[0];
                            RelativeLayout.LayoutParams params=Todosparams.get(0);
                            boolean principio=true, arriba=true, subir=false;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                            animation.setFillAfter(true);
                            Todoslayouts.get(0).startAnimation(animation);

                            myView=Todoslayouts.get(seleccionado-2);
                            valorInicial=posiciones[seleccionado-2];
                            valorFinal=posiciones[0]+adapter.getAltoCabecera();
                            params=Todosparams.get(seleccionado-2);
                            boolean principio1=true,  arriba1=true, subir1=true;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio1, arriba1, subir1);
                            // Written as soon as the animation is built, before it plays, so the
                            // next stage starts from this target.
                            posiciones[seleccionado-2]=posiciones[0]+adapter.getAltoCabecera();
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    // Second stage, run when this animation ends.
                                    repetirTresAbajoDosFalse();
                                    posicionCreciente=seleccionado;

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            Todoslayouts.get(seleccionado).startAnimation(animation);

                        } else if (y < altoPantalla - adapter.getAltoCabecera() && y > altoPantalla - adapter.getAltoCabecera() * 2) {

                            // Tap on the second header row from the bottom. With tops 0, 700, 800,
                            // 900, 1000 and y = 850, seleccionado is 2. This stage sets
                            // posiciones[1] to 100, and repetirDosAbajoTres then sets
                            // posiciones[2] to 200. The result is 0, 100, 200, 900, 1000, with
                            // card 2 open over 700 pixels. This case always moves card 1 and keeps
                            // card 0 in place.
                            Ficha myView=Todoslayouts.get(0);
                            float valorInicial=posiciones[0];
                            float valorFinal=posiciones[0];
                            RelativeLayout.LayoutParams params=Todosparams.get(0);
                            boolean principio=true, arriba=true, subir=false;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                            animation.setFillAfter(true);
                            Todoslayouts.get(0).startAnimation(animation);

                            myView=Todoslayouts.get(1);
                            valorInicial=posiciones[1];
                            valorFinal=posiciones[0]+adapter.getAltoCabecera();
                            params=Todosparams.get(1);
                            boolean principio1=true,  arriba1=true, subir1=true;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio1, arriba1, subir1);
                            posiciones[1]=posiciones[0]+adapter.getAltoCabecera();
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    repetirDosAbajoTres();
                                    posicionCreciente=seleccionado;

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            Todoslayouts.get(1).startAnimation(animation);

                        } else if (y < altoPantalla - adapter.getAltoCabecera() * 2 && y > altoPantalla - adapter.getAltoCabecera() * 3) {

                            // Tap on the highest of the three bottom rows. With tops 0, 700, 800,
                            // 900, 1000 and y = 750, seleccionado is 1 and only posiciones[1]
                            // changes, to 100. That gives 0, 100, 800, 900, 1000 in a single
                            // stage, and touch comes back when the second animation ends.
                            final Ficha myView=Todoslayouts.get(seleccionado-1);
                            final float valorInicial=posiciones[seleccionado-1];
                            float valorFinal=posiciones[seleccionado-1];
                            final RelativeLayout.LayoutParams params=Todosparams.get(seleccionado-1);
                            boolean principio=false, arriba=true, subir=false;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                            animation.setFillAfter(true);
                            Todoslayouts.get(seleccionado-1).startAnimation(animation);

                            final Ficha myView2=Todoslayouts.get(seleccionado);
                            final float valorInicial2=posiciones[seleccionado];
                            float valorFinal2=posiciones[seleccionado-1]+adapter.getAltoCabecera();
                            final RelativeLayout.LayoutParams params2=Todosparams.get(seleccionado);
                            boolean principio2=false, arriba2=true, subir2=true;
                            animation=new AnimacionCategoriasFichas(myView2, valorInicial2, valorFinal2, params2, VisorCategoriasFichas.this, principio2, arriba2, subir2);
                            posiciones[seleccionado] =posiciones[seleccionado-1]+adapter.getAltoCabecera();

                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    puedeTocar=true;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            Todoslayouts.get(seleccionado).startAnimation(animation);

                        }
                    }
                    else if (numLayoutAbajo()==2) {

                        // Two header rows at the bottom and a tap on the top strip, which closes
                        // the open card. Card 0 keeps its top and card 1 returns to its starting
                        // top. From 0, 100, 800, 900, 1000, a tap at 50 selects card 0 and
                        // posiciones[1] goes back to 700.
                        if (y > 0 && y < adapter.getAltoCabecera()) {

                            Ficha myView=Todoslayouts.get(0);
                            float valorInicial=posiciones[0];
                            float valorFinal=posiciones[0];
                            RelativeLayout.LayoutParams params=Todosparams.get(0);
                            boolean principio=false, arriba=true, subir=true;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                            animation.setFillAfter(true);
                            Todoslayouts.get(0).startAnimation(animation);

                            // With four cards or fewer, card 1's starting top is altoPantalla
                            // minus one header per later card, the same value PonerMargenes gave
                            // it: 700 for four cards, 800 for three and 900 for two. With more
                            // cards PonerMargenes fixed it at three headers above the bottom,
                            // which the else branch restores.
                            if (adapter.numCategorias() <= 4) {

                                myView=Todoslayouts.get(1);
                                valorInicial=posiciones[1];
                                valorFinal=altoPantalla- adapter.getAltoCabecera()*(adapter.numCategorias() - 1);
                                params=Todosparams.get(1);
                                boolean principio1=false,  arriba1=true, subir1=false;
                                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio1, arriba1, subir1);
                                posiciones[1]=altoPantalla- adapter.getAltoCabecera()*(adapter.numCategorias() - 1);
                                animation.setFillAfter(true);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        puedeTocar=true;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                Todoslayouts.get(1).startAnimation(animation);

                            }
                            else {

                                myView=Todoslayouts.get(1);
                                valorInicial=posiciones[1];
                                valorFinal=altoPantalla-adapter.getAltoCabecera()*3;
                                params=Todosparams.get(1);
                                boolean principio1=false,  arriba1=true, subir1=false;
                                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio1, arriba1, subir1);
                                posiciones[1]=altoPantalla-adapter.getAltoCabecera()*3;
                                animation.setFillAfter(true);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        puedeTocar=true;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                Todoslayouts.get(1).startAnimation(animation);
                            }

                        }
                        else if (y < altoPantalla - adapter.getAltoCabecera() && y > altoPantalla - adapter.getAltoCabecera() * 2) {

                            // Middle strip. The hit card rises to one header below the card before
                            // it, so 0, 100, 800, 900 becomes 0, 100, 200, 900.
                            Ficha myView=Todoslayouts.get(seleccionado-1);
                            float valorInicial=posiciones[seleccionado-1];
                            float valorFinal=posiciones[seleccionado-1];
                            RelativeLayout.LayoutParams params=Todosparams.get(seleccionado-1);
                            boolean principio=false, arriba=true, subir=false;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                            animation.setFillAfter(true);
                            Todoslayouts.get(seleccionado-1).startAnimation(animation);

                            myView=Todoslayouts.get(seleccionado);
                            valorInicial=posiciones[seleccionado];
                            valorFinal=posiciones[seleccionado-1]+adapter.getAltoCabecera();
                            params=Todosparams.get(seleccionado);
                            boolean principio2=false,  arriba2=true, subir2=true;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio2, arriba2, subir2);
                            posiciones[seleccionado]=posiciones[seleccionado-1]+adapter.getAltoCabecera();
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    puedeTocar=true;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            Todoslayouts.get(seleccionado).startAnimation(animation);


                        }
                        else if (y < altoPantalla && y > altoPantalla - adapter.getAltoCabecera()) {

                            // Tap on the lowest header row while two rows sit at the bottom. From
                            // 0, 100, 800, 900, 1000 and y = 950, seleccionado is 3. Card 1 keeps
                            // its top and posiciones[2] becomes 200, then repetirTresAbajoDosTrue
                            // restacks to -100, 0, 100, 200, 900. This case always moves card 1
                            // and card 2, whatever seleccionado is.
                            Ficha myView=Todoslayouts.get(1);
                            float valorInicial=posiciones[1];
                            float valorFinal=posiciones[1];
                            RelativeLayout.LayoutParams params=Todosparams.get(1);
                            boolean principio=true, arriba=true, subir=false;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                            animation.setFillAfter(true);
                            Todoslayouts.get(1).startAnimation(animation);

                            myView=Todoslayouts.get(2);
                            valorInicial=posiciones[2];
                            valorFinal=posiciones[1]+adapter.getAltoCabecera();
                            params=Todosparams.get(2);
                            boolean principio2=true,  arriba2=true, subir2=true;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio2, arriba2, subir2);
                            posiciones[2]=posiciones[1]+adapter.getAltoCabecera();
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    // Final restack once this animation ends. It also sets
                                    // posicionCreciente and gives touch back.
                                    repetirTresAbajoDosTrue();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            Todoslayouts.get(2).startAnimation(animation);

                        }


                    }
                    else if (y > altoPantalla - adapter.getAltoCabecera()) {

                        // One header row or none at the bottom, and a tap on the lowest strip.
                        // Every card moves in one pass that scrolls the stack up by one header.
                        // From -100, 0, 100, 200, 900 with card 3 open, y = 950 selects card 4 and
                        // gives -200, -100, 0, 100, 200, which opens the last card.
                        vecesColocados =0;

                        // Cards are handled from index 0 up, and each later target is built from
                        // posiciones[i-1], which this pass has already rewritten, so the stack is
                        // rebuilt from top to bottom. Card 0 takes the first branch even when it
                        // is seleccionado-1.
                        for (int i=0; i<posiciones.length;i++) {


                            if(i==0){

                                Ficha myView=Todoslayouts.get(i);
                                float valorInicial=posiciones[i];
                                float valorFinal=posiciones[i]-adapter.getAltoCabecera();
                                RelativeLayout.LayoutParams params=Todosparams.get(i);
                                boolean principio=false, arriba=false, subir=false;
                                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                posiciones[i]=posiciones[i]-adapter.getAltoCabecera();

                            }
                            else if (i==seleccionado-1){

                                Ficha myView=Todoslayouts.get(i);
                                float valorInicial=posiciones[i];
                                float valorFinal=posiciones[i-1]+adapter.getAltoCabecera();
                                RelativeLayout.LayoutParams params=Todosparams.get(i);
                                boolean principio=false, arriba=true, subir=false;

                                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();

                            }
                            else if (i==seleccionado) {

                                Ficha myView=Todoslayouts.get(i);
                                float valorInicial=posiciones[i];
                                float valorFinal=posiciones[i-1]+adapter.getAltoCabecera();
                                RelativeLayout.LayoutParams params=Todosparams.get(i);
                                boolean principio=false,  arriba=true, subir=true;

                                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
                            }
                            else if (i==seleccionado+1) {

                                Ficha myView=Todoslayouts.get(i);
                                float valorInicial=posiciones[i];
                                // The card after the selected one starts alturaGrande lower, which
                                // leaves the selected card open.
                                float valorFinal=posiciones[i-1]+alturaGrande;
                                RelativeLayout.LayoutParams params=Todosparams.get(i);
                                boolean principio=false,  arriba=false, subir=false;

                                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                posiciones[i]=posiciones[i-1]+alturaGrande;
                            }
                            else{

                                Ficha myView=Todoslayouts.get(i);
                                float valorInicial=posiciones[i];
                                float valorFinal=posiciones[i-1]+adapter.getAltoCabecera();
                                RelativeLayout.LayoutParams params=Todosparams.get(i);
                                boolean principio=false,  arriba=false, subir=false;

                                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();

                            }
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    // Touch comes back only after the last of the
                                    // posiciones.length animations has ended.
                                    vecesColocados++;

                                    if(vecesColocados==posiciones.length)
                                        puedeTocar=true;

                                    posicionCreciente=seleccionado;

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            Todoslayouts.get(i).startAnimation(animation);

                        }

                    }
                    else if (y > adapter.getAltoCabecera() && y < adapter.getAltoCabecera() * 2) {

                        // Tap on the second header from the top. When that header is card 1, only
                        // cards 1 and 2 change: card 2 goes to altoPantalla minus
                        // tamaņograndeanterior headers. From 0, 100, 200, 900, 1000 with card 2
                        // open, y = 150 selects card 1 and gives 0, 100, 800, 900, 1000.
                        if(seleccionado==1){

                            Ficha myView=Todoslayouts.get(1);

                            float valorInicial=posiciones[1];
                            float valorFinal=posiciones[1];
                            RelativeLayout.LayoutParams params=Todosparams.get(1);
                            boolean principio=false, arriba=true, subir=true;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                            animation.setFillAfter(true);
                            Todoslayouts.get(1).startAnimation(animation);

                            // Number of header rows left below card 1 once it opens. It is the
                            // number of cards from card 2 onward, capped at 2 when there are more
                            // than four cards, so four cards give 2 and three give 1.
                            int tamaņograndeanterior;
                            if(adapter.numCategorias()>4){
                                tamaņograndeanterior=2;
                            }else{
                                tamaņograndeanterior=adapter.numCategorias()-2;
                            }

                            myView=Todoslayouts.get(2);
                            valorInicial=posiciones[2];
                            valorFinal=altoPantalla- adapter.getAltoCabecera()*(tamaņograndeanterior);
                            params=Todosparams.get(2);
                            boolean principio2=false,  arriba2=true, subir2=false;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio2, arriba2, subir2);

                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    puedeTocar=true;

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            Todoslayouts.get(2).startAnimation(animation);
                            posicionCreciente =seleccionado;
                            // Written after the animation has started, unlike most other cases.
                            // Card 1's top is left unchanged.
                            posiciones[2]=altoPantalla- adapter.getAltoCabecera()*(tamaņograndeanterior);
                        }
                        else{

                            // Otherwise the whole stack scrolls down by one header. Cards go from
                            // index 0 up, and each one reads posiciones[i+1] before the loop later
                            // rewrites that entry. From -100, 0, 100, 200, 900 with card 3 open, y
                            // = 150 selects card 2 and gives 0, 100, 200, 900, 1000.
                            for(int i=0;i<posiciones.length;i++){

                                if(i==seleccionado){

                                    Ficha myView=Todoslayouts.get(i);
                                    float valorInicial=posiciones[i];
                                    float valorFinal=posiciones[i+1];
                                    RelativeLayout.LayoutParams params=Todosparams.get(i);
                                    boolean principio=false,  arriba=true, subir=true;

                                    animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i]=posiciones[i+1];

                                }
                                else if (i==seleccionado+1) {

                                    Ficha myView=Todoslayouts.get(i);
                                    float valorInicial=posiciones[i];
                                    // The card after the selected one becomes the bottom header
                                    // row, one header above altoPantalla. This branch wins even
                                    // when that card is also the last one.
                                    float valorFinal=altoPantalla- adapter.getAltoCabecera();
                                    RelativeLayout.LayoutParams params=Todosparams.get(i);
                                    boolean principio=false, arriba=true, subir=false;

                                    animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i]=altoPantalla- adapter.getAltoCabecera();;

                                }
                                else if (i==posiciones.length-1) {

                                    Ficha myView=Todoslayouts.get(i);
                                    float valorInicial=posiciones[i];
                                    // The last card, when it is not seleccionado+1, drops one
                                    // header from its own top, because there is no later entry to
                                    // copy.
                                    float valorFinal=posiciones[i]+adapter.getAltoCabecera();
                                    RelativeLayout.LayoutParams params=Todosparams.get(i);
                                    boolean principio=false,  arriba=false, subir=false;

                                    animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i]=posiciones[i]+adapter.getAltoCabecera();;

                                }
                                else{

                                    Ficha myView=Todoslayouts.get(i);
                                    float valorInicial=posiciones[i];
                                    float valorFinal=posiciones[i+1];
                                    RelativeLayout.LayoutParams params=Todosparams.get(i);
                                    boolean principio=false,  arriba=false, subir=false;

                                    animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i]=posiciones[i+1];

                                }
                                animation.setFillAfter(true);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        // Each card's animation carries this listener, so touch
                                        // comes back as soon as the first of them ends.
                                        puedeTocar=true;

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                Todoslayouts.get(i).startAnimation(animation);

                            }

                        }

                    }
                    else if (y > 0 && y < adapter.getAltoCabecera()) {

                        // Tap on the top header row while card 0's header sits one row above the
                        // top edge. Card 0 and the selected card move down one header from their
                        // own tops, and the cards after them are restacked. From -100, 0, 100,
                        // 200, 900, y = 50 selects card 1 and gives 0, 100, 200, 900, 1000.
                        // segundaParteAnimacionInicialDoble then moves posiciones[2] to 800, which
                        // opens card 1.
                        if(posiciones[0]==-adapter.getAltoCabecera()) {
                            vecesColocados = 0;
                            for (int i = 0; i < posiciones.length; i++) {

                                if (i == 0) {

                                    Ficha myView = Todoslayouts.get(i);
                                    float valorInicial = posiciones[i];
                                    float valorFinal = posiciones[i] + adapter.getAltoCabecera();
                                    RelativeLayout.LayoutParams params = Todosparams.get(i);
                                    boolean principio = true, arriba = false, subir = true;
                                    animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i] += adapter.getAltoCabecera();
                                }
                                else if (i == seleccionado) {

                                    Ficha myView = Todoslayouts.get(i);
                                    float valorInicial = posiciones[i];
                                    // The selected card steps down from its own top, not from the
                                    // top of the card above it.
                                    float valorFinal = posiciones[i] + adapter.getAltoCabecera();
                                    RelativeLayout.LayoutParams params = Todosparams.get(i);
                                    boolean principio = true, arriba = false, subir = true;

                                    animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i] += adapter.getAltoCabecera();
                                }
                                else if (i == seleccionado + 1) {
                                    Ficha myView = Todoslayouts.get(i);
                                    float valorInicial = posiciones[i];
                                    float valorFinal = posiciones[i - 1] + adapter.getAltoCabecera();
                                    RelativeLayout.LayoutParams params = Todosparams.get(i);
                                    boolean principio = true, arriba = true, subir = true;

                                    animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i] = posiciones[i-1]+adapter.getAltoCabecera();

                                }
                                else if (i == seleccionado + 2) {
                                    Ficha myView = Todoslayouts.get(i);
                                    float valorInicial = posiciones[i];
                                    float valorFinal = posiciones[i - 1] + alturaGrande;
                                    RelativeLayout.LayoutParams params = Todosparams.get(i);
                                    boolean principio = true, arriba = true, subir = false;

                                    animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i] = posiciones[i-1]+alturaGrande;

                                } else {
                                    Ficha myView = Todoslayouts.get(i);
                                    float valorInicial = posiciones[i];
                                    float valorFinal = posiciones[i - 1] + adapter.getAltoCabecera();
                                    RelativeLayout.LayoutParams params = Todosparams.get(i);
                                    boolean principio = true, arriba = false, subir = false;

                                    animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i] = posiciones[i - 1] + adapter.getAltoCabecera();

                                }

                                animation.setFillAfter(true);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        vecesColocados++;

                                        // The second stage starts once all posiciones.length
                                        // animations of this pass have ended.
                                        if (vecesColocados == posiciones.length)
                                            segundaParteAnimacionInicialDoble();

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                Todoslayouts.get(i).startAnimation(animation);
                            }
                        }
                        else if(posiciones[0]==0){

                            // Card 0 at the top edge and a tap on the first card, which closes the
                            // open one. From 0, 100, 200, 900, 1000 with card 2 open, y = 50
                            // selects card 0. posiciones[2] becomes 800 here, and segundaAnimacion
                            // then sets posiciones[1] to 700, restoring the starting tops. Three
                            // cards at 0, 100, 900 return to 0, 800, 900 the same way.
                            Ficha myView=Todoslayouts.get(1);
                            float valorInicial=posiciones[1];
                            float valorFinal=posiciones[1];
                            RelativeLayout.LayoutParams params=Todosparams.get(1);
                            boolean principio=true, arriba=true, subir=true;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                            animation.setFillAfter(true);
                            Todoslayouts.get(1).startAnimation(animation);

                            myView=Todoslayouts.get(2);
                            valorInicial=posiciones[2];
                            valorFinal=posiciones[1]+alturaGrande;
                            params=Todosparams.get(2);
                            boolean principio2=true,  arriba2=true, subir2=false;
                            animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio2, arriba2, subir2);
                            posiciones[2]=posiciones[1]+alturaGrande;
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    // Runs when card 2's animation ends and moves card 1 back to
                                    // alturaGrande below card 0.
                                    segundaAnimacion();

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            Todoslayouts.get(2).startAnimation(animation);

                        }
                        else {
                            // Card 0 more than one header above the top edge. A first pass moves
                            // the stack down one header, and segundaAnimacionNormal then opens the
                            // selected card. From -200, -100, 0, 100, 200 with card 4 open, y = 50
                            // selects card 2. The first pass gives -100, 0, 100, 200, 900 and the
                            // second gives 0, 100, 200, 900, 1000.
                            vecesColocados = 0;
                            for (int i = 0; i < posiciones.length; i++) {

                                if (i == 0) {

                                    Ficha myView = Todoslayouts.get(i);
                                    float valorInicial = posiciones[i];
                                    float valorFinal = posiciones[i] + adapter.getAltoCabecera();
                                    RelativeLayout.LayoutParams params = Todosparams.get(i);
                                    boolean principio = true, arriba = false, subir = false;
                                    animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i] += adapter.getAltoCabecera();
                                }
                                else if (i == seleccionado + 1) {

                                    // This pass has no case for seleccionado itself, so that card
                                    // is restacked one header below the card above, like any
                                    // other.
                                    Ficha myView = Todoslayouts.get(i);
                                    float valorInicial = posiciones[i];
                                    float valorFinal = posiciones[i - 1] + adapter.getAltoCabecera();
                                    RelativeLayout.LayoutParams params = Todosparams.get(i);
                                    boolean principio = true, arriba = true, subir = true;

                                    animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i] = posiciones[i - 1] + adapter.getAltoCabecera();

                                }
                                else if (i == seleccionado + 2) {

                                    Ficha myView = Todoslayouts.get(i);
                                    float valorInicial = posiciones[i];
                                    float valorFinal = posiciones[i - 1] + alturaGrande;
                                    RelativeLayout.LayoutParams params = Todosparams.get(i);
                                    boolean principio = true, arriba = true, subir = false;

                                    animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i] = posiciones[i - 1] + alturaGrande;

                                }
                                else {

                                    Ficha myView = Todoslayouts.get(i);
                                    float valorInicial = posiciones[i];
                                    float valorFinal = posiciones[i - 1] + adapter.getAltoCabecera();
                                    RelativeLayout.LayoutParams params = Todosparams.get(i);
                                    boolean principio = true, arriba = false, subir = false;

                                    animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                                    posiciones[i] = posiciones[i - 1] + adapter.getAltoCabecera();

                                }
                                animation.setFillAfter(true);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        vecesColocados++;

                                        // segundaAnimacionNormal starts once all posiciones.length
                                        // animations of this pass have ended.
                                        if (vecesColocados == posiciones.length)
                                            segundaAnimacionNormal();

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                Todoslayouts.get(i).startAnimation(animation);

                            }
                        }

                    }
            }

            // No animation was started, so no end callback will give touch back.
            if(animation==null)
                puedeTocar=true;
            else
                posicionCreciente=seleccionado;

            // Asks for a new layout pass after the animations have started and posiciones has been
            // rewritten.
            this.requestLayout();

            return;
        }

        // A single card cannot move, so tapping it always reports it through the public fields and
        // the listener.
        if(adapter.numCategorias()==1) {

            posicionParaClick= Todoslayouts.get(0).getid_padre();
            posicionTipoParaClick=Todoslayouts.get(0).getTipo();
            posicionTituloParaClick=Todoslayouts.get(0).getTitulo();
            posicionDescripcionParaClick = Todoslayouts.get(0).getDescripcion();

            clickListener.onClick(this);
        }

        // Reached with one card or none. No animation runs, so touch comes back here.
        puedeTocar=true;

    }

    /**
     * Second pass after the downward scroll in movimientoClick. Card 0 moves one header lower, the
     * selected card sits one header below the card above it, and the next card sits alturaGrande
     * below that. Each entry is built from posiciones[i-1], already rewritten in this loop, and
     * the first animation to end gives touch back.
     */
    private void segundaAnimacionNormal() {

        for (int i = 0; i < posiciones.length; i++) {

            if (i == 0) {

                Ficha myView = Todoslayouts.get(i);
                float valorInicial = posiciones[i];
                float valorFinal = posiciones[i] + adapter.getAltoCabecera();
                RelativeLayout.LayoutParams params = Todosparams.get(i);
                boolean principio = true, arriba = false, subir = false;
                animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                posiciones[i] += adapter.getAltoCabecera();
            }
            else if (i == seleccionado) {

                Ficha myView = Todoslayouts.get(i);
                float valorInicial = posiciones[i];
                float valorFinal = posiciones[i - 1] + adapter.getAltoCabecera();
                RelativeLayout.LayoutParams params = Todosparams.get(i);
                boolean principio = true, arriba = true, subir = true;

                animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                posiciones[i] = posiciones[i - 1] + adapter.getAltoCabecera();

            }
            else if (i == seleccionado+1) {

                Ficha myView = Todoslayouts.get(i);
                float valorInicial = posiciones[i];
                float valorFinal = posiciones[i - 1] + alturaGrande;
                RelativeLayout.LayoutParams params = Todosparams.get(i);
                boolean principio = true, arriba = true, subir = false;

                animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                posiciones[i] = posiciones[i - 1] + alturaGrande;

            }
            else {

                Ficha myView = Todoslayouts.get(i);
                float valorInicial = posiciones[i];
                float valorFinal = posiciones[i - 1] + adapter.getAltoCabecera();
                RelativeLayout.LayoutParams params = Todosparams.get(i);
                boolean principio = true, arriba = false, subir = false;

                animation = new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                posiciones[i] = posiciones[i - 1] + adapter.getAltoCabecera();

            }
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    puedeTocar=true;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Todoslayouts.get(i).startAnimation(animation);

        }

    }

    /**
     * Second stage of closing the open card from the top strip. Card 0 keeps its top, card 1 moves
     * to alturaGrande below card 0, and card 2 keeps its top. posiciones[1] is rewritten after its
     * animation has started, and touch comes back when card 2's animation ends.
     */
    private void segundaAnimacion() {

        Ficha myView=Todoslayouts.get(0);
        float valorInicial=posiciones[0];
        float valorFinal=posiciones[0];
        RelativeLayout.LayoutParams params=Todosparams.get(0);
        boolean principio=true, arriba=true, subir=true;
        animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
        animation.setFillAfter(true);
        Todoslayouts.get(0).startAnimation(animation);

        myView=Todoslayouts.get(1);
        valorInicial=posiciones[1];
        valorFinal=posiciones[0]+ alturaGrande;
        params=Todosparams.get(1);
        boolean principio1=true,  arriba1=true, subir1=false;
        animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio1, arriba1, subir1);
        animation.setFillAfter(true);
        Todoslayouts.get(1).startAnimation(animation);
        posiciones[1]=posiciones[0]+alturaGrande;

        myView=Todoslayouts.get(2);
        valorInicial=posiciones[2];
        valorFinal=posiciones[2];
        params=Todosparams.get(2);
        boolean principio2=true,  arriba2=false, subir2=false;
        animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio2, arriba2, subir2);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                puedeTocar=true;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Todoslayouts.get(2).startAnimation(animation);

    }

    /**
     * Second stage after the stack has moved down from one header above the top. Card 1 keeps its
     * top and card 2 moves to alturaGrande below it, which opens card 1. From 0, 100, 200, 900,
     * 1000 this gives 0, 100, 800, 900, 1000.
     */
    private void segundaParteAnimacionInicialDoble() {

        Ficha myView=Todoslayouts.get(1);
        float valorInicial=posiciones[1];
        float valorFinal=posiciones[1];
        RelativeLayout.LayoutParams params=Todosparams.get(1);
        boolean principio1=true, arriba1=true, subir1=true;
        animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio1, arriba1, subir1);
        animation.setFillAfter(true);
        Todoslayouts.get(1).startAnimation(animation);

        myView=Todoslayouts.get(2);
        valorInicial=posiciones[2];
        valorFinal=posiciones[1]+alturaGrande;
        params=Todosparams.get(2);
        boolean principio2=true,  arriba2=true, subir2=false;
        animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio2, arriba2, subir2);
        posiciones[2]=posiciones[1]+alturaGrande;
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                puedeTocar=true;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Todoslayouts.get(2).startAnimation(animation);

    }

    /**
     * Middle stage of the three-stage opening from the lowest of three bottom rows. Card
     * seleccionado-2 keeps its top and card seleccionado-1 moves to one header below it;
     * repetirTresAbajoDosTrue then restacks every card. With seleccionado 3 and posiciones[1]
     * already 100, posiciones[2] becomes 200.
     */
    private void repetirTresAbajoDosFalse(){
        animation=null;

        animation=new AnimacionCategoriasFichas(Todoslayouts.get(seleccionado-2), posiciones[seleccionado-2], posiciones[seleccionado-2], Todosparams.get(seleccionado-2), VisorCategoriasFichas.this, true, true, false);
        animation.setFillAfter(true);
        Todoslayouts.get(seleccionado-2).startAnimation(animation);

        animation=new AnimacionCategoriasFichas(Todoslayouts.get(seleccionado-1), posiciones[seleccionado-1], posiciones[seleccionado-2]+adapter.getAltoCabecera(), Todosparams.get(seleccionado-1), VisorCategoriasFichas.this, true, true, true);
        posiciones[seleccionado-1]=posiciones[seleccionado-2]+adapter.getAltoCabecera();
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                repetirTresAbajoDosTrue();
                posicionCreciente=seleccionado;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Todoslayouts.get(seleccionado-1).startAnimation(animation);

    }

    /**
     * Final restack for the lowest-row cases. Card 0 rises one header, each card up to
     * seleccionado sits one header below the card above, the card after seleccionado sits
     * alturaGrande lower, and the rest follow one header apart. From 0, 100, 200, 900, 1000 with
     * seleccionado 3 this gives -100, 0, 100, 200, 900. Each card's listener sets
     * posicionCreciente and gives touch back.
     */
    private void repetirTresAbajoDosTrue(){

        animation=null;

        for(int i=0;i<posiciones.length;i++){

            if(i==0){

                Ficha myView=Todoslayouts.get(i);
                float valorInicial=posiciones[i];
                float valorFinal=posiciones[i]-adapter.getAltoCabecera();
                RelativeLayout.LayoutParams params=Todosparams.get(i);
                boolean principio=false, arriba=false, subir=false;
                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                posiciones[i]=posiciones[i]-adapter.getAltoCabecera();

            }
            else if (i==seleccionado-1){

                Ficha myView=Todoslayouts.get(i);
                float valorInicial=posiciones[i];
                float valorFinal=posiciones[i-1]+adapter.getAltoCabecera();
                RelativeLayout.LayoutParams params=Todosparams.get(i);
                boolean principio=true, arriba=true, subir=false;

                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();

            }
            else if (i==seleccionado) {

                Ficha myView=Todoslayouts.get(i);
                float valorInicial=posiciones[i];
                float valorFinal=posiciones[i-1]+adapter.getAltoCabecera();
                RelativeLayout.LayoutParams params=Todosparams.get(i);
                boolean principio=true,  arriba=true, subir=true;

                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
            }
            else if (i==seleccionado+1) {

                Ficha myView=Todoslayouts.get(i);
                float valorInicial=posiciones[i];
                float valorFinal=posiciones[i-1]+alturaGrande;
                RelativeLayout.LayoutParams params=Todosparams.get(i);
                boolean principio=true,  arriba=false, subir=false;

                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                posiciones[i]=posiciones[i-1]+alturaGrande;
            }
            else{

                Ficha myView=Todoslayouts.get(i);
                float valorInicial=posiciones[i];
                float valorFinal=posiciones[i-1]+adapter.getAltoCabecera();
                RelativeLayout.LayoutParams params=Todosparams.get(i);
                boolean principio=true,  arriba=false, subir=false;

                animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
                posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();

            }

            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    posicionCreciente=seleccionado;
                    puedeTocar=true;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Todoslayouts.get(i).startAnimation(animation);

        }

    }

    /**
     * Second stage of opening the selected card from the second bottom row. The card above keeps
     * its top and the selected card moves one header below it, for example from 800 to 200 when
     * posiciones[1] is already 100. Touch comes back when that animation ends.
     */
    private void repetirDosAbajoTres(){

        animation=null;

        Ficha myView=Todoslayouts.get(seleccionado-1);
        float valorInicial=posiciones[seleccionado-1];
        float valorFinal=posiciones[seleccionado-1];
        RelativeLayout.LayoutParams params=Todosparams.get(seleccionado-1);
        boolean principio=true, arriba=true, subir=false;
        animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio, arriba, subir);
        animation.setFillAfter(true);
        Todoslayouts.get(seleccionado-1).startAnimation(animation);

        myView=Todoslayouts.get(seleccionado);
        valorInicial=posiciones[seleccionado];
        valorFinal=posiciones[seleccionado-1]+adapter.getAltoCabecera();
        params=Todosparams.get(seleccionado);
        boolean principio2=true,  arriba2=true, subir2=true;
        animation=new AnimacionCategoriasFichas(myView, valorInicial, valorFinal, params, VisorCategoriasFichas.this, principio2, arriba2, subir2);
        posiciones[seleccionado]=posiciones[seleccionado-1]+adapter.getAltoCabecera();
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                puedeTocar=true;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Todoslayouts.get(seleccionado).startAnimation(animation);

    }

    /**
     * Rebuilds the tops below the open card, starting at posicionCreciente+1. The card right after
     * seleccionado starts alturaGrande below its predecessor, and every other card one header
     * below. With a height of 1000, headers of 100, posicionCreciente and seleccionado 1 and
     * posiciones[1] at 100, cards 2, 3 and 4 get 800, 900 and 1000. It starts no animation and
     * runs at most once until movimientoClick resets colocaciones.
     */
    private void ValoresPosiciones() {

        if (colocaciones==0) {

            for (int i=posicionCreciente+1;i<posiciones.length;i++) {

                if (i==seleccionado+1){

                    posiciones[i]=posiciones[i-1]+alturaGrande;

                }
                else{
                    posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
                }

            }
            colocaciones++;
        }
    }

    // Number of header rows (3, 2, 1 or 0) stacked at the bottom of the screen
    private int numLayoutAbajo() {

        // Tries cont = 3, 2, 1 in turn and stops at the first value for which some card's top
        // equals altoPantalla - cont*getAltoCabecera(); 0 means none matched. Tops 0, 700, 800,
        // 900, 1000 give 3, tops 0, 100, 800, 900, 1000 give 2, and tops 0, 100, 200, 900, 1000
        // give 1.
        boolean esta;
        // This local cont hides the field of the same name.
        int cont=3;

        do{

            esta=true;

            for(int i=0;i<posiciones.length;i++){

                // The test uses exact float equality, so a top counts only when it equals the
                // computed value exactly.
                if(posiciones[i]==altoPantalla-cont*adapter.getAltoCabecera()){

                    // Moving i past the end ends the for loop at the first match.
                    i=posiciones.length;
                    esta=false;

                }

            }

            if(esta==true)
                cont--;

        }while(esta==true&&cont>0);

        return cont;
    }

    /**
     * Watches each gesture on its way to the cards to tell a tap from a drag. A tap is an UP that
     * comes while puedeTocar is true and with no earlier MOVE over the threshold. y is in this
     * view's coordinates, the same space as posiciones.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float y = ev.getY();

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                movido=false;
                yAnterior=y;

                break;

            case MotionEvent.ACTION_UP:

                // A tap that arrives while a sequence is still running is dropped, not queued.
                if (!movido&&puedeTocar)
                    movimientoClick(y);

                break;

            case MotionEvent.ACTION_MOVE:

                // The 5-pixel threshold is measured from the DOWN point, because yAnterior only
                // changes once the gesture is marked as moved.
                if (Math.abs(yAnterior-y)>5) {
                    movido=true;
                    yAnterior=y;
                }

                break;

            default:

                break;
        }

        // Returning false in every case leaves the events with the cards, so this view observes
        // gestures without taking them over.
        return false;
    }

}
