#!/usr/bin/env bash
# Joins the source folders into one tree (target/generated-sources/merged), as hard links, so that a
# class standing in several folders is compiled once. Each area has a list build/sources/<area>.txt:
#   +NNN_name                                  a folder whose src/main/java is in the build
#   -NNN_name/src/main/java/a/b/C.java  # why  a file left out (a copy built from another folder, or a
#                                              class that stays out); the README names each with why
# stubs/src/main/java is always in. Two files with one path in the tree fail the build.
#   merge-sources.sh OUT_DIR
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
rm -rf "$out"; mkdir -p "$out"
lists=$(mktemp); excluded=$(mktemp)
cat "$root"/build/sources/*.txt 2>/dev/null | sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' > "$lists" || true
sed -n 's/^-//p' "$lists" | sort -u > "$excluded"
status=0
for folder in $(sed -n 's/^+//p' "$lists") stubs; do
  src="$root/$folder/src/main/java"
  [ -d "$src" ] || { echo "merge-sources: no $src" >&2; exit 1; }
  while IFS= read -r rel; do
    if grep -qxF "$folder/src/main/java/$rel" "$excluded"; then continue; fi
    if [ -e "$out/$rel" ]; then
      echo "merge-sources: $rel stands in $folder and in another folder: leave one out in build/sources/" >&2
      status=1; continue
    fi
    mkdir -p "$out/$(dirname "$rel")"
    ln "$src/$rel" "$out/$rel" 2>/dev/null || cp -p "$src/$rel" "$out/$rel"
  done < <(cd "$src" && find . -name '*.java' | sed 's#^\./##')
done
rm -f "$lists" "$excluded"
exit $status
