#!/bin/bash
# Staged build: copy the main source roots into one folder, leaving out the files that match the
# space-separated globs in $3 (relative to the source root; '*' also crosses '/'), so that javac and
# kotlinc see only the files already brought into the build.
# usage: stage-sources.sh <out dir> "<source roots>" "<globs>"
set -euo pipefail
OUT=$1; ROOTS=$2; EXCLUDES=${3:-}
rm -rf "$OUT"; mkdir -p "$OUT"
left=0
for root in $ROOTS; do
  [ -d "$root" ] || continue
  while IFS= read -r -d '' f; do
    rel=${f#"$root"/}; skip=0
    for pat in $EXCLUDES; do [[ $rel == $pat ]] && { skip=1; break; }; done
    if [ $skip = 1 ]; then left=$((left+1)); continue; fi
    mkdir -p "$OUT/$(dirname "$rel")"; cp "$f" "$OUT/$rel"
  done < <(find "$root" -type f \( -name '*.java' -o -name '*.kt' \) -print0)
done
echo "stage-sources: $(find "$OUT" -type f | wc -l) files staged, $left left out"
