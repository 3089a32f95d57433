#!/usr/bin/env bash
# Called by Maven (generate-sources) as: bash build/sources.sh <basedir> <build dir>
# Copies src/main/java and stubs/ to <build dir>/src, less the files named in build/excluded.txt
# (or in the file that $EXCLUDED names): files that don't compile yet.
set -euo pipefail
base=$1; out=$2
list=${EXCLUDED:-$base/build/excluded.txt}
rm -rf "$out/src"; mkdir -p "$out/src"
cp -r "$base/src/main/java/." "$out/src"
[ -d "$base/stubs" ] && cp -r "$base/stubs/." "$out/src"
[ -f "$list" ] || exit 0
{ grep -v -e '^#' -e '^[[:space:]]*$' "$list" || true; } | while read -r f; do rm -f "$out/src/$f"; done
