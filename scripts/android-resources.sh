#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks every AAR that the dependency plugin
# listed, puts its classes where javac and surefire see them, and links the app's resources with
# the AARs' resources through Debian's aapt (v1) into target/resources.ap_ and the libraries' R
# classes. The app's own R.java is committed with fixed ids, so aapt's copy of it is dropped.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.zenrobex.android.usprogressing

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t runtime < <(read_list "$target/aars-runtime.txt")
mapfile -t everything < <(read_list "$target/aars-test.txt")

mkdir -p "$target/classes" "$target/test-classes" "$target/aars" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "${everything[@]}"; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out="$target/test-classes"
    for r in "${runtime[@]}"; do [ "$r" = "$aar" ] && out="$target/classes"; done
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
    done
    [ "$out" = "$target/classes" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
    [ -d "$dir/res" ] || continue
    # aapt v1 does not read some forms that aapt2 writes into AARs.
    for values in "$dir"/res/values*/*.xml; do
        [ -f "$values" ] || continue
        sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
            -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
            -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" name="\1">\2</item>#g' \
            "$values"
    done
    # An @id used before the @+id that defines it in the same layout needs the id declared first.
    ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#    <item type="id" name="\1"/>#' || true)
    if [ -n "$ids" ]; then
        mkdir -p "$dir/res/values"
        printf '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' "$ids" > "$dir/res/values/aar_ids.xml"
    fi
    res_args+=(-S "$dir/res")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 30 \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
rm -f "$target/generated-sources/r/${app_package//.//}/R.java"
