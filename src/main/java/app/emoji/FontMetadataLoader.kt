package app.emoji

typealias FontMetadataLoader = emoji.EmojiFontRequester
