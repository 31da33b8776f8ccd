#!/bin/sh
# Stand-in for a UPS on a serial port: makes a socat pty pair (links in a temp folder),
# runs the stand-in UPS (stubs/java/standin/SerialUps) on one end with a profile and prints
# the option that shows the program the other end as a serial port.
#
#   stubs/start-ups.sh [-run] [profile]
#
# profile: a name in stubs/profiles (default: generic) or a path to a profile file.
# Without -run the stand-in keeps running; the script prints -Djavax.comm.ports=<port> and,
# on stderr, the log and how to stop it. With -run it starts the program on that port and
# stops the stand-in when the program ends. Classes: $FWTOOL_JAR (default target/fwtool.jar).
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
run=no
if [ "$1" = "-run" ]; then run=yes; shift; fi
profile=${1:-generic}
[ -f "$profile" ] || profile="$root/stubs/profiles/$profile.properties"
[ -f "$profile" ] || { echo "no profile ${1:-generic}" >&2; exit 2; }
jar=${FWTOOL_JAR:-$root/target/fwtool.jar}
dir=$(mktemp -d "${TMPDIR:-/tmp}/ups-XXXXXX")
socat pty,rawer,link="$dir/ups" pty,rawer,link="$dir/port" >/dev/null 2>"$dir/socat.log" &
socat_pid=$!
i=0
while [ ! -e "$dir/ups" ] || [ ! -e "$dir/port" ]; do
    i=$((i + 1)); [ $i -le 50 ] || { echo "socat made no pty pair" >&2; exit 1; }
    sleep 0.1
done
java -cp "$jar" standin.SerialUps "$profile" "$dir/ups" </dev/null >"$dir/ups.log" 2>&1 &
ups_pid=$!
if [ $run = yes ]; then
    trap 'kill $ups_pid $socat_pid 2>/dev/null' EXIT
    java -Dfile.encoding=ISO-8859-1 -Djavax.comm.ports="$dir/port" -jar "$jar"
else
    echo "-Djavax.comm.ports=$dir/port"
    echo "stand-in UPS ($profile) log: $dir/ups.log; stop: kill $ups_pid $socat_pid" >&2
fi
