#!/usr/bin/env bash
# Developer check: compiles the main sources into a temporary folder (target/ untouched) and prints
# the errors. Needs target/cp.txt and target/aar-classes from a Maven build.
cd "$(dirname "$0")/.." || exit 1
out=$(mktemp -d)
find src/main/java stubs/src target/generated-sources/r -name '*.java' 2>/dev/null > "$out/files"
javac -nowarn -encoding UTF-8 -Xmaxerrs 2000 -proc:none -d "$out" \
	-cp "$(cat target/cp.txt):target/aar-classes" @"$out/files" 2>&1 | grep -v '^Note:'
rm -rf "$out"
