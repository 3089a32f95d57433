#!/usr/bin/env bash
# Called by Maven (generate-sources) as: bash build/sources.sh <basedir> <build dir>
# Copies src/main/java to <build dir>/src, less the files named in build/excluded.txt
# (files that don't compile yet; the README says why each one is there).
set -euo pipefail
base=$1; out=$2
rm -rf "$out/src"; mkdir -p "$out"
cp -r "$base/src/main/java" "$out/src"
[ -f "$base/build/excluded.txt" ] || exit 0
{ grep -v -e '^#' -e '^[[:space:]]*$' "$base/build/excluded.txt" || true; } | while read -r f; do rm -f "$out/src/$f"; done
