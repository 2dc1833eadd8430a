#!/usr/bin/env bash
# Unzips the classes (classes.jar and libs/*.jar) of each AAR into a class folder:
#   unzip-aars.sh AAR_DIR CLASS_DIR [AAR_DIR CLASS_DIR ...]
set -euo pipefail
while [ $# -ge 2 ]; do
  aars=$1 out=$2; shift 2
  [ -d "$aars" ] || continue
  mkdir -p "$out"
  for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    stamp="$out/.$(basename "$aar").unzipped"
    [ "$stamp" -nt "$aar" ] && continue
    tmp=$(mktemp -d)
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
    rm -rf "$tmp"
    touch "$stamp"
  done
done
