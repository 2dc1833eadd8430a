#!/usr/bin/env bash
# The stand-in servers' network for the test run:  stub-net.sh TARGET_DIR HOSTS_FILE
# - TARGET_DIR/hosts: HOSTS_FILE with 127.0.0.1 replaced by a loopback address of this checkout's own
#   (so that two checkouts on one machine can test at once); the JVM reads it (-Djdk.net.hosts.file).
# - the TLS key (stub-tls.p12) and the trust store of the run (stub-trust.p12), when they are missing
#   or the names below have changed.
#   The names cover the hosts that the SDK's URLs fix.
set -euo pipefail
dir=$1 hosts=$2
mkdir -p "$dir"
n=$(printf '%s' "$(cd "$dir" && pwd)" | cksum | cut -d' ' -f1)
ip="127.0.$((n / 250 % 250 + 1)).$((n % 250 + 2))"
sed "/[[:space:]]localhost\$/!s/^127\\.0\\.0\\.1[[:space:]]/$ip /" "$hosts" > "$dir/hosts"
san="dns:localhost,ip:127.0.0.1,dns:*.cloud.pridalio.com,dns:*.pridalio.com,dns:*.payco.com,dns:payco"
san="$san,dns:*.example,dns:*.push-service.example,dns:*.login-service.example,dns:*.gateway.example"
[ -f "$dir/stub-trust.p12" ] && [ "$(cat "$dir/stub-tls.san" 2>/dev/null)" = "$san" ] && exit 0
rm -f "$dir/stub-tls.p12" "$dir/stub-trust.p12" "$dir/stub-tls.crt"
echo "$san" > "$dir/stub-tls.san"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in servers" \
  -ext "SAN=$san" -keystore "$dir/stub-tls.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$dir/stub-tls.p12" -storepass changeit -file "$dir/stub-tls.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$dir/stub-tls.crt" -keystore "$dir/stub-trust.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
