#!/bin/bash
# Starts prosody on 127.0.0.1:5222 with a fresh data dir, unless something already listens there,
# and registers the operator accounts 1000 (system messages) and 10000 (customer service).
cd "$(dirname "$0")"
if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then exit 0; fi
export PROSODY_DATA=$(mktemp -d /tmp/prosody.XXXXXX)
nohup prosody --config "$PWD/prosody.cfg.lua" > "$PROSODY_DATA/stdout" 2>&1 &
for i in $(seq 50); do
	(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
	sleep 0.2
done
for id in 1000 10000; do
	prosodyctl --config "$PWD/prosody.cfg.lua" register $id im.example $id
done
