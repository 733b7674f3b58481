#!/usr/bin/env bash
# Brings up what the app talks to on this machine: the broker (Debian's mosquitto on 1883) and the
# signage platform stand-in (stubs/platform, HTTPS on 443). Leaves running ones as they are.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
export PATH=$PATH:/usr/sbin
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
    mosquitto -d -p 1883
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
    mkdir -p "$here/platform/data"
    nohup python3 "$here/platform/platform.py" "$here/platform/data" >> "$here/platform/data/platform.log" 2>&1 &
fi
for _ in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && exit 0
    sleep 0.2
done
echo "stand-ins did not come up, see stubs/platform/data/platform.log" >&2
exit 1
