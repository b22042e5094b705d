/*
 * Holds a calendar date and time of day as six separate int fields, and provides the app's date
 * arithmetic, comparisons and text formats over them. Date fields start at -1 and time fields at
 * 0, so esValida can tell a filled date from an unset one. Moving forward day by day goes through
 * setDia, which rolls into setMes, which rolls into setAno. Conversions to instants build a
 * yyyy-MM-dd HH:mm:ss string and parse it as UTC. Comparisons instead pack the fields into decimal
 * numbers.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;

import com.fennebex.astorgadecerca.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateTime {
	/**
	 * Date fields default to -1, so a DateTime made by the no-argument constructor fails esValida
	 * until its date is set.
	 */
	private int mAno = -1;
	private int mMes = -1;
	private int mDia = -1;
	private int mHora = 0;
	private int mMinutos = 0;
	private int mSegundos = 0;
	
	/**
	 * Sentinel accepted by the one-int constructor; any other value leaves the defaults in place.
	 */
	public static final int MIN_VALUE = 0;
	
	public DateTime () {
		//Constructor por defecto.
	}
	
	/**
	 * With MIN_VALUE this gives 1900-01-01 01:01:01, the lowest year esValida accepts; the time
	 * parts are set to 1, not 0.
	 */
	public DateTime (int minValue) {
		if (minValue == DateTime.MIN_VALUE) {
			mAno = 1900;
			mMes = 1;
			mDia = 1;
			mHora = 1;
			mMinutos = 1;
			mSegundos = 1;
		}
	}
	
	public DateTime (int ano, int mes, int dia) {
		mAno = ano;
		mMes = mes;
		mDia = dia;
	} 
	
	public DateTime (int ano, int mes, int dia, int hora, int minutos, int segundos) {
		mAno = ano;
		mMes = mes;
		mDia = dia;
		mHora = hora;
		mMinutos = minutos;
		mSegundos = segundos;
	}
	
	/**
	 * Whole days in a span of milliseconds, truncated toward zero: 172800000 gives 2 and 86399999
	 * gives 0. The divisor 86400000 fits in an int.
	 */
	public static int getDiasTotales(long milisegundos){
        return (int)(milisegundos/(1000*60*60*24));
    }
	
	public int getAno() {
		return mAno;
	}
	
	public void setAno(int ano) {
		mAno = ano;
	}
	
	public int getMes() {
		return mMes;
	}
	
	/**
	 * Carries over only when the month passes 12, moving to January of the next year, so 13
	 * becomes month 1 of year+1; values below 1 are stored as given.
	 */
	public void setMes(int mes) {
		
		if (mes > 12) {
			setAno(getAno() + 1);
			mes = 1;
		}
		
		mMes = mes;
	}
	
	public int getDia() {
		return mDia;
	}
	
	/**
	 * A day past the current month's length restarts at day 1 of the next month through setMes,
	 * which may in turn advance the year: 31 Dec 2015 with setDia(32) becomes 1 Jan 2016. The
	 * month must be set first because it picks the limit; an unknown month stores the day
	 * unchecked.
	 */
	public void setDia(int dia) {
		
		switch (getMes()) {
		
			//Meses que tienen 31 días.
			case 1: case 3: case 5: case 7: case 8: case 10: case 12:
				if (dia > 31) {
					setMes(getMes() + 1);
					dia = 1;
				}	
				break;
				
			case 2: //Febrero.
				// Only isLeapYear is used from this calendar, so its current time does not matter;
				// in 2016 day 29 is kept, in 2015 it rolls to 1 March.
				if ((new GregorianCalendar()).isLeapYear(getAno())) {
					
					if (dia > 29) {
						
						setMes(getMes() + 1);
						dia = 1;
					}
				} else {
					if (dia > 28) {
						setMes(getMes() + 1);
						dia = 1;
					}
				}
				break;
			
			//Meses que tienen 30 días.
			case 4: case 6: case 9: case 11:
				if (dia > 30) {
					setMes(getMes() + 1);
					dia = 1;
				}
				break;
			default:
				break;
		}
		
		mDia = dia;
	}
	
	public int getHora() {
		return mHora;
	}

	public void setHora(int hora) {
		mHora = hora;
	}

	public int getMinutos() {
		return mMinutos;
	}

	public void setMinutos(int minutos) {
		mMinutos = minutos;
	}

	public int getSegundos() {
		return mSegundos;
	}

	public void setSegundos(int segundos) {
		mSegundos = segundos;
	}
	
	/**
	 * Checks lower bounds only; a month above 12 or a day past the month's end still counts as
	 * valid.
	 */
	public boolean esValida() {
		return (getAno() >= 1900 && getMes() > 0 && getDia() > 0);
	}
	
	/**
	 * Reads the fields as UTC and returns them shifted to the device's default time zone, so
	 * 2015-3-7 23:30:00 becomes 2015-03-08 00:30:00 at UTC+1. Returns null if the string cannot be
	 * parsed.
	 */
	public DateTime toLocalTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date ahora = null;
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try
		{
		  ahora = sdf.parse(getAno() + "-" + getMes() + "-" + getDia() + " " + getHora() + ":" + getMinutos() + ":" + getSegundos());
		}
		catch (java.text.ParseException e)
		{
			return null;
		}
		
		// The same formatter is reused, so the output has the fixed pattern that the splits below
		// rely on.
		sdf.setTimeZone(TimeZone.getDefault());
		final String fecha = sdf.format(ahora);
		final int ano = Integer.parseInt(fecha.split(" ")[0].split("-")[0]);
		final int mes = Integer.parseInt(fecha.split(" ")[0].split("-")[1]);
		final int dia = Integer.parseInt(fecha.split(" ")[0].split("-")[2]);
		final int hora = Integer.parseInt(fecha.split(" ")[1].split(":")[0]);
		final int minutos = Integer.parseInt(fecha.split(" ")[1].split(":")[1]);
		final int segundos = Integer.parseInt(fecha.split(" ")[1].split(":")[2]);
		
		return new DateTime(ano, mes, dia, hora, minutos, segundos);
	}
	
	/**
	 * Returns a new object; this one keeps its time.
	 */
	public DateTime SoloFecha() {
		return new DateTime(getAno(), getMes(), getDia(), 0, 0, 0);
	}
	
	public int diaDeLaSemana() {
		// GregorianCalendar months are zero-based, hence the -1; the result follows
		// Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday.
		return new GregorianCalendar(getAno(), getMes() - 1, getDia()).get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Hour, minute and second are ignored.
	 */
	public boolean mismoDia(DateTime fecha) {
		return (getAno() == fecha.getAno() && getMes() == fecha.getMes() && getDia() == fecha.getDia()); 
	}
	
	/**
	 * Packs each side into a yyyyMMddHHmmss number and compares those, so 2015-3-7 9:05:02 becomes
	 * 20150307090502. Returns -1, 0 or 1. The order matches time order while each field stays
	 * within its two-digit or four-digit width.
	 */
	public int compareTo(DateTime destino) {
		String anoInicio = getAno() + "";
		String mesInicio = (getMes() < 10 ? "0":"") + getMes();
		String diaInicio = (getDia() < 10 ? "0":"") + getDia();
		String horaInicio = (getHora() < 10 ? "0":"") + getHora();
		String minutosInicio = (getMinutos() < 10 ? "0":"") + getMinutos();
		String segundosInicio = (getSegundos() < 10 ? "0":"") + getSegundos();
		
		long inicio = Long.parseLong(anoInicio + mesInicio + diaInicio + horaInicio + minutosInicio + segundosInicio);
		
		String anoFin = destino.getAno() + ""; 
	    String mesFin = (destino.getMes() < 10 ? "0".concat(destino.getMes() + "") : "" + destino.getMes()); 
	    String diaFin = (destino.getDia() < 10 ? "0".concat(destino.getDia() + "") : "" + destino.getDia()); 
	    String horaFin = (destino.getHora() < 10 ? "0".concat(destino.getHora() + "") : "" + destino.getHora()); 
	    String minutosFin = (destino.getMinutos() < 10 ? "0".concat(destino.getMinutos() + "") : "" + destino.getMinutos()); 
	    String segundosFin = (destino.getSegundos() < 10 ? "0".concat(destino.getSegundos() + "") : "" + destino.getSegundos());
		
		long fin = Long.parseLong(anoFin + mesFin + diaFin + horaFin + minutosFin + segundosFin);
		
		if (inicio < fin) {
			return -1;
		} else if (inicio > fin){
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Compares only the time of day, packed as HHmmss: 9:05:02 gives 90502, which is below 100000
	 * for 10:00:00.
	 */
	public int compareHourTo(DateTime destino) {
		String horaInicio = (getHora() < 10 ? "0" + getHora() : "" + getHora()) + 
							(getMinutos() < 10 ? "0" + getMinutos() : "" + getMinutos()) + 
							(getSegundos() < 10 ? "0" + getSegundos() : "" + getSegundos());
		
		int inicio = Integer.parseInt(horaInicio);
		
		String horaFin = (destino.getHora() < 10 ? "0" + destino.getHora() : "" + destino.getHora()) + 
					     (destino.getMinutos() < 10 ? "0" + destino.getMinutos() : "" + destino.getMinutos()) + 
					     (destino.getSegundos() < 10 ? "0" + destino.getSegundos() : "" + destino.getSegundos());
		
		int fin = Integer.parseInt(horaFin);
		
		if (inicio < fin) {
			return -1;
		} else if (inicio > fin){
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Same packing as compareTo but as yyyyMMdd only, so times are ignored.
	 */
	public int comparaSoloFecha(DateTime destino) {
		String anoInicio = getAno() + "";
		String mesInicio = (getMes() < 10 ? "0":"") + getMes();
		String diaInicio = (getDia() < 10 ? "0":"") + getDia();
		
		long inicio = Long.parseLong(anoInicio + mesInicio + diaInicio);
		
		String anoFin = destino.getAno() + ""; 
	    String mesFin = (destino.getMes() < 10 ? "0".concat(destino.getMes() + "") : "" + destino.getMes()); 
	    String diaFin = (destino.getDia() < 10 ? "0".concat(destino.getDia() + "") : "" + destino.getDia()); 
		
		long fin = Long.parseLong(anoFin + mesFin + diaFin);
		
		if (inicio < fin) {
			return -1;
		} else if (inicio > fin){
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Moves this object forward in place one day at a time, so month and year rollovers apply, and
	 * returns this for chaining: 28 Feb 2016 plus 2 gives 1 Mar 2016. A count of zero or less
	 * leaves it unchanged.
	 */
	public DateTime addDays(int dias) {
		for (int i = 0; i < dias; i++) {
			setDia(getDia() + 1);
		}
		
		return this;
	}

	/**
	 * Milliseconds since the epoch, taking the fields as UTC wall time.
	 */
	public long inMiliseconds() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d1 = null;
		
		try {
			d1 = sdf.parse(getAno() + "-" + getMes() + "-" + getDia() + " " + getHora() + ":" + getMinutos() + ":" + getSegundos());
		} catch (ParseException e) {}
		
		final long date1 = d1.getTime();
		return date1;
	}
	
	/**
	 * This instant minus destino in milliseconds, both read as UTC; the result is positive when
	 * this one is later.
	 */
	public long subtract(DateTime destino) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d1 = null;
		Date d2 = null;
		
		try {
			d1 = sdf.parse(getAno() + "-" + getMes() + "-" + getDia() + " " + getHora() + ":" + getMinutos() + ":" + getSegundos());
		} catch (ParseException e) {}
		
		final long date1 = d1.getTime();
		
		try {
			d2 = sdf.parse(destino.getAno() + "-" + destino.getMes() + "-" + destino.getDia() + " " + destino.getHora() + ":" + destino.getMinutos() + ":" + destino.getSegundos());
		} catch (ParseException e) {}
		
		final long date2 = d2.getTime();
		final long dif = date1 - date2;
		
		return dif;
	}

	/**
	 * destino minus this, the reverse sign of subtract, converted to whole seconds and truncated
	 * toward zero.
	 */
	public long segundosTranscurridosHasta(DateTime destino) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d1 = null;
		Date d2 = null;
		
		try {
			d1 = sdf.parse(getAno() + "-" + getMes() + "-" + getDia() + " " + getHora() + ":" + getMinutos() + ":" + getSegundos());
		} catch (ParseException e) {}
		
		try {
			d2 = sdf.parse(destino.getAno() + "-" + destino.getMes() + "-" + destino.getDia() + " " + destino.getHora() + ":" + destino.getMinutos() + ":" + destino.getSegundos());
		} catch (ParseException e) {}
		
		final long dif = d2.getTime() - d1.getTime();
		return TimeUnit.MILLISECONDS.toSeconds(dif);
	}
	
	/**
	 * Gives dd/MM/yyyy with the day and month zero-padded, for example 07/03/2015.
	 */
	public String pintarFecha() {
		String dia = getDia() + "";
		if (dia.length() == 1) dia = "0" + dia;
		
		String mes = getMes() + "";
		if (mes.length() == 1) mes = "0" + mes;
		
		return dia + "/" + mes + "/" + getAno();
	}
	
	/**
	 * Gives yyyy/MM/dd, for example 2015/03/07.
	 */
	public String pintarFechaReves() {
		String dia = getDia() + "";
		if (dia.length() == 1) dia = "0" + dia;
		
		String mes = getMes() + "";
		if (mes.length() == 1) mes = "0" + mes;
		
		return getAno() + "/" + mes + "/" + dia;
	}
	
	/**
	 * Joins the day, the month name and the year with the localized "de" string; a month outside 1
	 * to 12 leaves the name empty.
	 */
	public String pintarFechaConLetra(Context ctx) {
		String nombreMes = "";
		
		switch (getMes()) {
		
			case 1:
				nombreMes = ctx.getString(R.string.enero);
				break;
		
			case 2:
				nombreMes = ctx.getString(R.string.febrero);
				break;
				
			case 3:
				nombreMes = ctx.getString(R.string.marzo);
				break;
				
			case 4:
				nombreMes = ctx.getString(R.string.abril);
				break;
				
			case 5:
				nombreMes = ctx.getString(R.string.mayo);
				break;
				
			case 6:
				nombreMes = ctx.getString(R.string.junio);
				break;
				
			case 7:
				nombreMes = ctx.getString(R.string.julio);
				break;
				
			case 8:
				nombreMes = ctx.getString(R.string.agosto);
				break;
				
			case 9:
				nombreMes = ctx.getString(R.string.septiembre);
				break;
				
			case 10:
				nombreMes = ctx.getString(R.string.octubre);
				break;
				
			case 11:
				nombreMes = ctx.getString(R.string.noviembre);
				break;
				
			case 12:
				nombreMes = ctx.getString(R.string.diciembre);
				break;
				
			default: break;
			
		}
		
		return getDia() + " " + ctx.getString(R.string.de) + " " + nombreMes + " " + ctx.getString(R.string.de) + " " + getAno();
	}
	
	/**
	 * No zero padding here, so the result looks like 7/3/2015 9:5:2.
	 */
	public String pintarFechaCompleta() {		
		return getDia() + "/" + getMes() + "/" + getAno() + " " + getHora() + ":" + getMinutos() + ":" + getSegundos();
	}
	
	/**
	 * Hour and minute only, unpadded, for example 9:5.
	 */
	public String pintarHora() {		
		return getHora() + ":" + getMinutos();
	}
	
	/**
	 * Packs the date as yyMMdd, using the third and fourth characters of the year: 2015-3-7 gives
	 * 150307. The year needs at least four digits.
	 */
	public int fechaFormatoComparar(){
		String dia = getDia() + "";
		if (dia.length() == 1) dia = "0" + dia;
		
		String mes = getMes() + "";
		if (mes.length() == 1) mes = "0" + mes;
		
		String a = getAno() + "";
		String ano = a.charAt(2) + "" + a.charAt(3);
		
		int a1 = Integer.parseInt(ano + mes + dia);
		return a1; 
	}
}
