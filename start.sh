#!/bin/bash
# The start: builds if needed, starts the stub server (stubs/server) and launches the app under Robolectric, its host
# here, as Android would: from the launcher (Splash), or from the given activity with its extras. Each screen reached is
# saved as target/screens/N-Activity.png and its visible texts are printed.
#   ./start.sh                                   launcher
#   ./start.sh ui.activitys.ActivityEventos      an activity (of com.fennebex.astorgadecerca or a full class name)
#   ./start.sh ui.activitys.DetallesFichaActivity "ficha=101,titulo=Catedral"     with extras (int, boolean or text)
#   DATOS=other.json ./start.sh                  with another data file for the stub server
cd "$(dirname "$0")"
clase=${1:+$( [[ $1 == com.* ]] && echo "$1" || echo "com.fennebex.astorgadecerca.$1" )}
mvn -B -q test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false \
  ${clase:+-Darranque.actividad=$clase} ${2:+"-Darranque.extras=$2"} ${DATOS:+-Darranque.datos=$DATOS} 2>&1 \
  | grep -E '^(==|   )' 
ls target/screens
