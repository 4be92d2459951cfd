#!/usr/bin/env bash
# Builds the plugin, starts SonarQube 9.9 with it on 127.0.0.1:9000 and scans a folder.
# Usage: ./start.sh [FOLDER] [-Dsonar.key=value ...]   (FOLDER defaults to examples/)
# Environment: SONAR_DIR (install folder, default /tmp/objectscript-sonarqube), SONAR_USER
# (the user running the server when started as root, default sonarqube), SONAR_PASSWORD (admin's),
# ALL_RULES=1 (analyse with a profile "All rules" that activates every ObjectScript rule).
set -euo pipefail
cd "$(dirname "$0")"
SRC=examples
if [ $# -gt 0 ] && [[ $1 != -* ]]; then SRC=$1; shift; fi
SRC=$(cd "$SRC" && pwd)
DIR=${SONAR_DIR:-/tmp/objectscript-sonarqube}
SQ=$DIR/sonarqube-9.9.0.65466
SCANNER=$DIR/sonar-scanner-cli-5.0.1.3006.jar
URL=http://127.0.0.1:9000
PASS=${SONAR_PASSWORD:-admin}

echo "== Building the plugin"
mvn -B -q package -DskipTests
mkdir -p "$DIR"
if [ ! -d "$SQ" ] || [ ! -f "$SCANNER" ]; then
  echo "== Fetching SonarQube 9.9 and the scanner"
  for a in org.sonarsource.sonarqube:sonar-application:9.9.0.65466:zip \
           org.sonarsource.scanner.cli:sonar-scanner-cli:5.0.1.3006:jar; do
    mvn -B -q dependency:copy -Dartifact=$a -DoutputDirectory="$DIR"
  done
  (cd "$DIR" && unzip -q -o sonar-application-9.9.0.65466.zip && rm sonar-application-9.9.0.65466.zip)
fi
run() { "$@"; }
if [ "$(id -u)" = 0 ]; then
  USR=${SONAR_USER:-sonarqube}
  id "$USR" >/dev/null 2>&1 || useradd -r -m -s /bin/bash "$USR"
  run() { su "$USR" -s /bin/bash -c "$(printf '%q ' "$@")"; }
fi
SH=$SQ/bin/linux-x86-64/sonar.sh
run "$SH" stop >/dev/null 2>&1 || true
rm -f "$SQ"/extensions/plugins/sonar-objectscript-plugin-*.jar
cp target/sonar-objectscript-plugin-*.jar "$SQ/extensions/plugins/"
grep -q '^sonar.web.host=' "$SQ/conf/sonar.properties" \
  || printf 'sonar.web.host=127.0.0.1\nsonar.web.port=9000\n' >> "$SQ/conf/sonar.properties"
[ "$(id -u)" = 0 ] && chown -R "$USR" "$DIR"
echo "== Starting SonarQube (about a minute)"
run "$SH" start
for i in $(seq 150); do
  curl -s $URL/api/system/status | grep -q '"UP"' && break
  [ "$i" = 150 ] && { echo "SonarQube did not start: see $SQ/logs" >&2; exit 1; }
  sleep 2
done

# admin/admin, unless SonarQube demands a new password (then SONAR_NEW_PASSWORD).
NEW=${SONAR_NEW_PASSWORD:-ObjectScript-9.9}
ok() { curl -sf -u "admin:$1" "$URL/api/issues/search?ps=1" >/dev/null; }
if ! ok "$PASS"; then
  ok "$NEW" || curl -sf -u "admin:$PASS" -X POST $URL/api/users/change_password -d login=admin \
    --data-urlencode "previousPassword=$PASS" --data-urlencode "password=$NEW"
  PASS=$NEW
fi
AUTH=(-u "admin:$PASS")
KEY=$(basename "$SRC")
TOKEN=$(curl -sf "${AUTH[@]}" -X POST "$URL/api/user_tokens/generate" \
  --data-urlencode "name=start-$(date +%s%N)" | sed 's/.*"token":"\([^"]*\)".*/\1/')

if [ "${ALL_RULES:-}" = 1 ]; then
  curl -s "${AUTH[@]}" -X POST $URL/api/projects/create --data-urlencode "project=$KEY" \
    --data-urlencode "name=$KEY" >/dev/null
  curl -s "${AUTH[@]}" -X POST $URL/api/qualityprofiles/create --data-urlencode "name=All rules" \
    -d language=objectscript >/dev/null
  PROFILE=$(curl -s "${AUTH[@]}" "$URL/api/qualityprofiles/search?language=objectscript" \
    | python3 -c 'import json,sys; print([p["key"] for p in json.load(sys.stdin)["profiles"] if p["name"] == "All rules"][0])')
  curl -sf "${AUTH[@]}" -X POST $URL/api/qualityprofiles/activate_rules \
    --data-urlencode "targetKey=$PROFILE" -d repositories=objectscript >/dev/null
  curl -sf "${AUTH[@]}" -X POST $URL/api/qualityprofiles/add_project -d language=objectscript \
    --data-urlencode "qualityProfile=All rules" --data-urlencode "project=$KEY"
fi

echo "== Scanning $SRC as project $KEY"
(cd "$SRC" && java -jar "$SCANNER" -Dsonar.host.url=$URL -Dsonar.login="$TOKEN" \
  -Dsonar.projectKey="$KEY" -Dsonar.sources=. -Dsonar.scm.disabled=true -Dsonar.working.directory="$DIR/work-$KEY" \
  -Dsonar.php.file.suffixes=php,php3,php4,php5,phtml "$@")
TASK=$(sed -n 's/^ceTaskId=//p' "$DIR/work-$KEY/report-task.txt")
for i in $(seq 150); do
  STATUS=$(curl -s "${AUTH[@]}" "$URL/api/ce/task?id=$TASK" | sed 's/.*"status":"\([A-Z_]*\)".*/\1/')
  case $STATUS in SUCCESS|FAILED|CANCELED) break;; esac
  sleep 2
done
echo "== Analysis $STATUS; issues of $KEY:"
curl -s "${AUTH[@]}" "$URL/api/issues/search?componentKeys=$KEY&resolved=false&ps=500&s=FILE_LINE" | python3 -c '
import json, sys
for i in json.load(sys.stdin)["issues"]:
    print("%-28s %5s  %-20s %s" % (i["component"].split(":", 1)[1], i.get("line", "-"), i["rule"], i["message"]))'
echo "== SonarQube runs at $URL (admin / $PASS). Stop it with:"
echo "   $([ "$(id -u)" = 0 ] && echo "su $USR -s /bin/bash -c ")'$SH stop'"
