#!/usr/bin/env bash
# Platzhalter fuer den Web-Server des Herstellers: startet stubs/VendorServer.java auf dem Port der
# Einstellung vendor.url (localhost:8088). Weitere Argumente (-Dschluessel=wert) gehen an Java.
# Mehrfach ausfuehrbar: laeuft der Server schon, geschieht nichts.
set -euo pipefail
cd "$(dirname "$0")/.."

url=$(sed -n 's/^vendor.url=//p' src/main/resources/settings.properties)
for a in "$@"; do case "$a" in -Dvendor.url=*) url=${a#-Dvendor.url=} ;; esac; done
port=$(echo "$url" | sed -n 's#^[a-z]*://[^:/]*:\([0-9]*\).*#\1#p')
port=${port:-80}
cp=target/stub.classpath
log=data/vendorserver.log
pidfile=data/vendorserver.pid

listening() { (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null; }

if listening; then
    echo "Hersteller-Server laeuft bereits (Port $port)."
    exit 0
fi

mkdir -p data target
if [ ! -s "$cp" ]; then
    mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=$cp >/dev/null \
        || mvn -B -q dependency:build-classpath -Dmdep.outputFile=$cp >/dev/null
fi

# ein gerade startender Server (zweiter Aufruf waehrend des Starts) wird nicht doppelt gestartet
if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
    pid=$(cat "$pidfile")
else
    nohup java "$@" -cp "$(cat "$cp")" stubs/VendorServer.java >"$log" 2>&1 </dev/null &
    pid=$!
    echo "$pid" > "$pidfile"
fi

for i in $(seq 60); do
    if listening; then
        echo "Hersteller-Server gestartet (Port $port, Protokoll $log)."
        exit 0
    fi
    if ! kill -0 "$pid" 2>/dev/null; then
        break
    fi
    sleep 1
done
echo "Hersteller-Server antwortet nicht auf Port $port, siehe $log:" >&2
tail -n 20 "$log" >&2 || true
exit 1
