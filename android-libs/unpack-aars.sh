#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars: their classes (classes.jar, libs/*.jar) go into
# <target>/classes, with META-INF/services merged and kotlin_module names kept apart; their res/ and the
# app's src/main/res and assets are compiled by Debian's aapt into <target>/resources.ap_, with R.java
# for the app, uk.cynoro.common and every AAR package in <target>/generated-sources/r.
# Usage: unpack-aars.sh <target> <src/main>
set -euo pipefail
target=$1
main=$2
work=$target/aar-x
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes/META-INF/services" "$target/generated-sources/r"
res_args=(-S "$main/res")
packages=uk.cynoro.common
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/services/*' 'META-INF/*.kotlin_module' 'META-INF/MANIFEST.MF'
        meta=$work/meta-$name
        rm -rf "$meta"
        unzip -q -o "$jar" 'META-INF/services/*' 'META-INF/*.kotlin_module' -d "$meta" 2>/dev/null || true
        for service in "$meta"/META-INF/services/*; do
            [ -f "$service" ] && { cat "$service"; echo; } >> "$target/classes/META-INF/services/$(basename "$service")"
        done
        for module in "$meta"/META-INF/*.kotlin_module; do
            [ -f "$module" ] && cp "$module" "$target/classes/META-INF/${name}_$(basename "$module")"
        done
    done
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages=$packages:$package
    if [ -d "$dir/res" ]; then
        # Debian's aapt (v1) knows neither aapt2's <id name=".."/> nor android:lStar (API 31).
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
        res_args+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$main/AndroidManifest.xml" "${res_args[@]}" -A "$main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
