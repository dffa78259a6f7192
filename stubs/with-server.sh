#!/bin/bash
# Builds and starts the stub servers of stubs/server (the API on 127.0.0.1:8080, geocoding and the
# cell lookup on 127.0.0.1:80) from the data in stubs/data, runs the given command, then stops them.
# A server already up on 8080 is used as it is.
cd "$(dirname "$0")/.."
up() { (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null; }
if ! up; then
	mkdir -p target/stubserver && javac -encoding UTF-8 -d target/stubserver stubs/server/*.java || exit 1
	java -cp target/stubserver StubServer stubs/data &
	PID=$!
	for i in $(seq 100); do up && break; sleep 0.2; done
fi
"$@"
RC=$?
[ -n "$PID" ] && kill $PID
exit $RC
