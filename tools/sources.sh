#!/usr/bin/env bash
# Copies the source roots (src/main/java, stubs/) into <target>/sources/{main,stubs}, less the
# files named in the pom's left-out list (those that do not compile yet).
# usage: sources.sh <project basedir> <project build dir> "<left-out paths, one a line>"
set -euo pipefail
BASEDIR=$1
OUT=$2/sources
rm -rf "$OUT"; mkdir -p "$OUT/main" "$OUT/stubs"
cp -r "$BASEDIR/src/main/java/." "$OUT/main/"
[ -d "$BASEDIR/stubs" ] && (cd "$BASEDIR/stubs" && find . \( -name '*.kt' -o -name '*.java' \) -exec cp --parents {} "$OUT/stubs/" \;)
n=0
while read -r f; do
  [ -n "$f" ] || continue
  case $f in
    src/main/java/*) rm -f "$OUT/main/${f#src/main/java/}" ;;
    stubs/*) rm -f "$OUT/stubs/${f#stubs/}" ;;
  esac
  n=$((n + 1))
done <<< "${3:-}"
echo "sources.sh: $n files left out"
