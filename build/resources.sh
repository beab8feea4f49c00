#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the aar libraries that Maven copied into
# target/deps, puts their classes where kotlinc and javac find them, and runs Debian's aapt over
# the app's res and each library's res, giving the R classes and target/resources.ap_.
# Usage: resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aar" "$target/libs" "$target/lib-classes" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/libs" "$target/lib-classes" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
# HomeFragment reads two ids through this package's R: the same ids as the app's.
packages=com.oneindia.gamebooster90x
for aar in "$target"/deps/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then cp "$dir/classes.jar" "$target/libs/$name.jar"; fi
    for jar in "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then cp "$jar" "$target/libs/$name-$(basename "$jar")"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # What aapt1 cannot read in newer library res: <id> tags, formats on android: attrs, @id/
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+name="android:#<attr name="android:#g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#@id/#@+id/#g' {} +
        res+=(-S "$dir/res")
        packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
for jar in "$target"/libs/*.jar; do
    unzip -q -o "$jar" -d "$target/lib-classes"
done
rm -rf "$target/lib-classes/META-INF"
# aars that only the tests use (Robolectric's androidx.test): their classes go with the tests
for aar in "$target"/test-deps/*.aar; do
    if [ ! -f "$target/deps/$(basename "$aar")" ]; then
        unzip -q -o -d "$target/test-aar" "$aar" classes.jar
        unzip -q -o -d "$target/test-classes" "$target/test-aar/classes.jar" -x 'META-INF/*'
    fi
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
    -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_"
