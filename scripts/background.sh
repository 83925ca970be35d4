# Gemeinsamer Teil der Start-Skripte der Platzhalter (wird mit "source" geladen).

# antwortet auf diesem Rechner etwas auf dem Port?
listening() { (exec 3<>/dev/tcp/127.0.0.1/"$1") 2>/dev/null; }

# start_background NAME PORT PIDDATEI PROTOKOLL SEKUNDEN BEFEHL...
# startet den Befehl im Hintergrund und wartet, bis er auf dem Port antwortet.
start_background() {
    local name=$1 port=$2 pidfile=$3 log=$4 wait=$5 pid i
    shift 5
    # ein gerade startender Server (zweiter Aufruf waehrend des Starts) wird nicht doppelt gestartet
    if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
        pid=$(cat "$pidfile")
    else
        nohup "$@" >"$log" 2>&1 </dev/null &
        pid=$!
        echo "$pid" > "$pidfile"
    fi
    for i in $(seq "$wait"); do
        if listening "$port"; then
            echo "$name gestartet (Port $port, Protokoll $log)."
            return 0
        fi
        if ! kill -0 "$pid" 2>/dev/null; then
            break
        fi
        sleep 1
    done
    echo "$name antwortet nicht auf Port $port, siehe $log:" >&2
    tail -n 20 "$log" >&2 || true
    return 1
}
