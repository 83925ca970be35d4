#!/usr/bin/env bash
# Platzhalter fuer den Web-Server des Herstellers: startet stubs/VendorServer.java auf dem Port der
# Einstellung vendor.url (localhost:8088). Weitere Argumente (-Dschluessel=wert) gehen an Java.
# Mehrfach ausfuehrbar: laeuft der Server schon, geschieht nichts.
set -euo pipefail
cd "$(dirname "$0")/.."
. scripts/background.sh

url=$(sed -n 's/^vendor.url=//p' src/main/resources/settings.properties)
for a in "$@"; do case "$a" in -Dvendor.url=*) url=${a#-Dvendor.url=} ;; esac; done
port=$(echo "$url" | sed -n 's#^[a-z]*://[^:/]*:\([0-9]*\).*#\1#p')
port=${port:-80}
cp=target/stub.classpath
log=data/vendorserver.log
pidfile=data/vendorserver.pid

if listening "$port"; then
    echo "Hersteller-Server laeuft bereits (Port $port)."
    exit 0
fi

mkdir -p data target
if [ ! -s "$cp" ]; then
    mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=$cp >/dev/null \
        || mvn -B -q dependency:build-classpath -Dmdep.outputFile=$cp >/dev/null
fi

start_background Hersteller-Server "$port" "$pidfile" "$log" 60 \
    java "$@" -cp "$(cat "$cp")" stubs/VendorServer.java
