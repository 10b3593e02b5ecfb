#!/bin/bash
# Starts the real broker (Debian's rabbitmq-server) and the stand-in server of this folder
# (FacupServer.java) on 127.0.0.1:${PORT:-8080}, in the background; logs in target/.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target
if ! rabbitmqctl -q status >/dev/null 2>&1; then
  (rabbitmq-server > target/rabbitmq.log 2>&1 &)
  for i in $(seq 60); do rabbitmqctl -q await_startup >/dev/null 2>&1 && break; sleep 2; done
  rabbitmqctl -q await_startup
fi
M=${HOME}/.m2/repository
CP=$M/com/rabbitmq/amqp-client/5.20.0/amqp-client-5.20.0.jar:$M/org/slf4j/slf4j-api/1.7.36/slf4j-api-1.7.36.jar:$M/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
[ -f "$M/com/rabbitmq/amqp-client/5.20.0/amqp-client-5.20.0.jar" ] || mvn -q -B dependency:resolve
PORT=${PORT:-8080}
if ! curl -s -o /dev/null "http://127.0.0.1:$PORT/feed/news?limit=1"; then
  # Port 80 too, and HTTPS on 443, for the fixed hosts that stubs/server/hosts maps to this
  # machine (root only). The tests trust the key's certificate (target/standin.p12).
  [ -f target/standin.p12 ] || keytool -genkeypair -alias standin -keyalg RSA -validity 3650 \
    -dname CN=www.video-stats.example -ext SAN=dns:www.video-stats.example \
    -storetype PKCS12 -keystore target/standin.p12 -storepass standin -keypass standin
  P80=(); [ "$(id -u)" = 0 ] && P80=(--port 80 --tls-port 443 --keystore target/standin.p12)
  (java -cp "$CP" stubs/server/FacupServer.java --port "$PORT" "${P80[@]}" > target/server.log 2>&1 &)
  for i in $(seq 60); do curl -s -o /dev/null "http://127.0.0.1:$PORT/feed/news?limit=1" && break; sleep 1; done
fi
echo "broker on 127.0.0.1:5672, stand-in server on http://127.0.0.1:$PORT"
