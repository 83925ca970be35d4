#!/usr/bin/env bash
# Platzhalter fuer den Mail-Server: startet GreenMail (SMTP 127.0.0.1:3025, IMAP 127.0.0.1:3143)
# ohne Anmeldepruefung; jede Mail wird fuer ihre Empfaengeradresse abgelegt. Mehrfach ausfuehrbar.
set -euo pipefail
cd "$(dirname "$0")/.."

version=2.1.5
dir=data/stubs
jar=$dir/greenmail-standalone-$version.jar
log=$dir/greenmail.log
pidfile=$dir/greenmail.pid

listening() { (exec 3<>/dev/tcp/127.0.0.1/3025) 2>/dev/null; }

if listening; then
    echo "GreenMail laeuft bereits (SMTP 127.0.0.1:3025, IMAP 127.0.0.1:3143)."
    exit 0
fi

mkdir -p "$dir"
if [ ! -f "$jar" ]; then
    mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:$version -DoutputDirectory=$dir
fi

# ein gerade startender Server (zweiter Aufruf waehrend des Starts) wird nicht doppelt gestartet
if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
    pid=$(cat "$pidfile")
else
    nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap \
        -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled \
        -jar "$jar" >"$log" 2>&1 </dev/null &
    pid=$!
    echo "$pid" > "$pidfile"
fi

for i in $(seq 30); do
    if listening; then
        echo "GreenMail gestartet (SMTP 127.0.0.1:3025, IMAP 127.0.0.1:3143, Protokoll $log)."
        exit 0
    fi
    if ! kill -0 "$pid" 2>/dev/null; then
        break
    fi
    sleep 1
done
echo "GreenMail antwortet nicht auf Port 3025, siehe $log:" >&2
tail -n 20 "$log" >&2 || true
exit 1
