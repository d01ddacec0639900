#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class paths, and runs Debian's aapt over the app's res and the AARs'
# res. Gives com.sg.r27b.lapeyre.R, com.obrano.R and the libraries' R classes, and
# target/resources.ap_ (the compiled resources that Robolectric loads).
set -euo pipefail
target=$1
framework_res=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$unpacked" "$gen" "$target/aar-classes"
mkdir -p "$unpacked" "$gen" "$target/aar-classes" "$target/classes" "$target/test-classes"

res_dirs=()
packages=(com.obrano)
# Main-scope AARs: classes to target/aar-classes (then target/classes), res to aapt.
while read -r aar; do
	rel=${aar#"$target/aar/main/"}
	dir=$unpacked/${rel//\//_}
	unzip -qq -o "$aar" -d "$dir"
	for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/aar-classes"
	done
	if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
		res_dirs+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done < <(find "$target/aar/main" -name '*.aar' | sort)
rm -rf "$target/aar-classes/META-INF"
cp -r "$target/aar-classes/." "$target/classes/"

# Test-scope AARs (androidx.test:monitor ...): classes only, to target/test-classes.
while read -r aar; do
	rel=${aar#"$target/aar/test/"}
	[ -f "$target/aar/main/$rel" ] && continue
	dir=$unpacked/${rel//\//_}
	unzip -qq -o "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$target/test-classes"
done < <(find "$target/aar/test" -name '*.aar' | sort)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
if ! log=$(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" -I "$framework_res" \
	-J "$gen" -F "$target/resources.ap_" --extra-packages "$extra" 2>&1); then
	echo "aapt failed:" >&2
	echo "$log" >&2
	exit 1
fi
