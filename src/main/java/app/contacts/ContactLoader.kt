/*
 * Loads contacts from the Android contacts provider into `MutableContact` objects, keyed by
 * contact id. `queryContacts` reads rows of the Contacts table and can attach thumbnail photos.
 * `searchContacts` turns a filter into candidate ids, reads those contacts sorted by display name,
 * optionally keeps only one account's contacts, applies a limit and passes batches of ids to
 * `DataLoadAction`. `loadContact` does the same work for one contact: contact row, data rows,
 * accounts and, when asked, raw contact sources. Data rows are read by `queryDataRows`, split by
 * mime type across the shared four-thread `executor` by `loadDataInParallel`, and combined into
 * one map with `mergeContacts`.
 */
package app.contacts

import android.content.ContentResolver
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.GroupMembership
import android.provider.ContactsContract.RawContacts
import contacts.ContactLookupTask
import contacts.handlers.getLongOrNull
import contacts.handlers.getStringOrEmpty
import contacts.handlers.getStringOrNull
import contacts2.MutableContact
import contactmodel.ContactDetails
import contactfields.RawContactInfo as RawContactEntry
import contactfields.ContactName
import contactfields.ContactPhoto
import java.util.concurrent.Executors
import readers.ContactFieldReader
import accounts.Account
import org.slf4j.helpers.queryDistinctIds

internal object ContactLoader {

  /**
   * One fixed pool of four threads is shared by every caller of this object, so parallel data
   * loads from concurrent calls wait in the same queue.
   */
  val executor = Executors.newFixedThreadPool(4)

  fun queryContacts(
    resolver: ContentResolver,
    ids: List<String>,
    properties: Set<String>,
    loadPhoto: Boolean
  ): MutableMap<String, MutableContact> {
    // Each contact id gets one entry, so repeated cursor rows for the same id all write into the
    // same `MutableContact`.
    val contactMap = mutableMapOf<String, MutableContact>()
    val (selection, selectionArgs) = RawContactQueries.selectionForIds(ids)
    val columns = ProjectionBuilder.contactColumns(properties, loadPhoto)

    resolver.query(
      ContactsContract.Contacts.CONTENT_URI,
      columns,
      selection,
      selectionArgs,
      null
    )?.use { cursor ->
      if (cursor.moveToFirst()) {
        do {
          val id = cursor.getStringOrEmpty(ContactsContract.Contacts._ID)
          // An empty id gives null from `getOrCreateContact`, and `continue` skips that row; in a
          // do-while, `continue` still runs the `moveToNext()` condition.
          val contact = contactMap.getOrCreateContact(id) ?: continue
          ContactFieldReader.readContact(cursor, properties, contact)
          if (loadPhoto) {
            // The thumbnail URI column is read only here, when a photo was requested;
            // `contactColumns` gets the same `loadPhoto` flag.
            loadPhoto(contact, resolver, cursor.getStringOrNull(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI))
          }
        } while (cursor.moveToNext())
      }
    }

    return contactMap
  }

  fun loadPhoto(
    contact: MutableContact,
    resolver: ContentResolver,
    photoUriStr: String?
  ) {
    // With no thumbnail URI the contact's existing photo is left unchanged.
    if (photoUriStr.isNullOrEmpty()) return

    val bytes = try {
      // Any failure while opening or reading the stream is caught and becomes null, so one
      // unreadable photo does not stop the whole query.
      resolver.openInputStream(Uri.parse(photoUriStr))?.use { it.readBytes() }
    } catch (e: Exception) {
      null
    }

    // Bytes that were read either become the first photo or are merged into a photo the contact
    // already has; a failed read keeps the old value.
    contact.photo = when {
      bytes == null -> contact.photo
      contact.photo == null -> ContactPhoto(bytes)
      else -> contact.photo!!.merge(ContactPhoto(bytes))
    }
  }

  fun searchContacts(
    resolver: ContentResolver,
    properties: Set<String>,
    filter: Map<String, Any?>?,
    account: Account?,
    limit: Int?
  ): List<String> {
    // Only the first filter key that has a non-null value is used, checked in this order: id,
    // name, phone, email, group. If there is no filter, or none of these keys is set, the result
    // is null and no id restriction comes from the filter.
    val contactIdsFromFilter: List<String>? = if (filter == null) null else when {
      // A value under "id" that is not a List becomes null through `as?`, the same as having no id
      // filter.
      filter["id"] != null -> filter["id"] as? List<String>
      filter["name"] != null -> {
        val name = filter["name"] as String
        // The name is URI-encoded and appended to the contacts filter URI, and the query is
        // limited with the `directory=0` parameter.
        val uri = Uri.withAppendedPath(
          ContactsContract.Contacts.CONTENT_FILTER_URI,
          Uri.encode(name)
        ).buildUpon().appendQueryParameter("directory", "0").build()

        resolver.queryDistinctIds(
          uri = uri,
          idColumn = ContactsContract.Contacts._ID,
          projection = arrayOf(ContactsContract.Contacts._ID),
          selection = null,
          selectionArgs = null
        )
      }
      filter["phone"] != null -> {
        val number = filter["phone"] as String
        // The number is matched as a substring against both the stored and the normalized number,
        // so "555" becomes the pattern "%555%" for each column.
        resolver.queryDistinctIds(
          uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
          idColumn = ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
          projection = arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID),
          selection = "${ContactsContract.CommonDataKinds.Phone.NUMBER} LIKE ? OR ${ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER} LIKE ?",
          selectionArgs = arrayOf("%$number%", "%$number%")
        )
      }
      filter["email"] != null -> {
        val email = filter["email"] as String
        resolver.queryDistinctIds(
          uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI,
          idColumn = ContactsContract.CommonDataKinds.Email.CONTACT_ID,
          projection = arrayOf(ContactsContract.CommonDataKinds.Email.CONTACT_ID),
          selection = "${ContactsContract.CommonDataKinds.Email.ADDRESS} LIKE ?",
          selectionArgs = arrayOf("%$email%")
        )
      }
      filter["group"] != null -> {
        val groupId = filter["group"] as String
        // The placeholder list is built from a single-element list, so it is always one "?" and
        // the clause reads `GROUP_ROW_ID IN (?) AND MIMETYPE = ?`.
        val placeholders = listOf(groupId).joinToString(",") { "?" }
        val selectionBuilder = mutableListOf<String>()
        val selectionArgsBuilder = mutableListOf<String>()
        selectionBuilder.add("${GroupMembership.GROUP_ROW_ID} IN ($placeholders)")
        selectionArgsBuilder.addAll(listOf(groupId))
        selectionBuilder.add("${ContactsContract.Data.MIMETYPE} = ?")
        selectionArgsBuilder.add(GroupMembership.CONTENT_ITEM_TYPE)
        val finalSelection = selectionBuilder.joinToString(" AND ")
        val finalArgs = selectionArgsBuilder.toTypedArray()

        resolver.queryDistinctIds(
          uri = ContactsContract.Data.CONTENT_URI,
          idColumn = ContactsContract.Data.CONTACT_ID,
          projection = arrayOf(ContactsContract.Data.CONTACT_ID),
          selection = finalSelection,
          selectionArgs = finalArgs
        )
      }
      else -> null
    }

    // A filter that ran but matched nothing returns at once. A null list is passed on to
    // `selectionForIds` unchanged.
    if (contactIdsFromFilter?.isEmpty() == true) return emptyList()

    val (selection, selectionArgs) = RawContactQueries.selectionForIds(contactIdsFromFilter)
    val neededMimeTypes = ProjectionBuilder.mimeTypes(properties)
    // If only the photo mime type was requested, the thumbnail from the Contacts row is loaded
    // here instead of reading data rows.
    val shouldLoadPhoto = isPhotoOnly(neededMimeTypes)
    val dataFields = ProjectionBuilder.dataColumns(properties)
    val filteredIds = mutableListOf<String>()
    val contactMap = mutableMapOf<String, MutableContact>()

    val contactsUri = ContactsContract.Contacts.CONTENT_URI.buildUpon()
      .appendQueryParameter("directory", "0")
      .build()

    // Rows are sorted by display name with UNICODE collation. `filteredIds` keeps that order, and
    // the later account filter and limit keep it too.
    resolver.query(
      contactsUri,
      ProjectionBuilder.contactColumns(properties, shouldLoadPhoto),
      selection,
      selectionArgs,
      "${ContactsContract.Contacts.DISPLAY_NAME} COLLATE UNICODE ASC"
    )?.use { cursor ->
      if (cursor.moveToFirst()) {
        do {
          val id = cursor.getStringOrEmpty(ContactsContract.Contacts._ID)
          val contact = contactMap.getOrCreateContact(id) ?: continue
          ContactFieldReader.readContact(cursor, properties, contact)
          if (shouldLoadPhoto) {
            loadPhoto(contact, resolver, cursor.getStringOrNull(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI))
          }
          // Ids are taken from `contact.contactId`, so rows with an empty id, which were skipped
          // above, never reach the list.
          filteredIds.add(contact.contactId)
        } while (cursor.moveToNext())
      }
    }

    val finalIds = if (account != null) {
      val rawFiltered = mutableSetOf<String>()

      val idsForAccountFilter = if (filteredIds.isEmpty()) {
        resolver.query(
          ContactsContract.RawContacts.CONTENT_URI,
          arrayOf(ContactsContract.RawContacts.CONTACT_ID),
          "${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? AND ${ContactsContract.RawContacts.ACCOUNT_NAME} = ?",
          arrayOf(account.type, account.name),
          null
        )?.use { cursor ->
          val ids = mutableListOf<String?>()
          if (cursor.moveToFirst()) {
            do {
              ids.add(cursor.getStringOrNull(ContactsContract.RawContacts.CONTACT_ID))
            } while (cursor.moveToNext())
          }
          ids.filterNotNull().toSet().toList()
        } ?: emptyList()
      } else {
        // Mode 1 of `ContactLookupTask` is given the account and fills `rawFiltered`. Calling
        // `forEach(task)` runs the task once per chunk.
        val task = ContactLookupTask(
          account = account,
          lookupMode = 1,
          contentResolver = resolver,
          results = rawFiltered
        )
        // Batches hold at most 900 ids: 2000 ids run as 900, 900 and 200.
        filteredIds.chunked(900).forEach(task)
        rawFiltered.toList()
      }

      val allowedIds = idsForAccountFilter.toSet()
      // Filtering `filteredIds`, and not the id set, keeps the display-name order.
      filteredIds.filter { it in allowedIds }
    } else filteredIds

    // A null limit keeps every id. `take` with a limit of 0 gives an empty list, which returns at
    // the next line.
    val truncatedIds = limit?.let { finalIds.take(it) } ?: finalIds

    if (truncatedIds.isEmpty()) return emptyList()

    val allIds = mutableListOf<String>()

    // Every batch shares one `contactMap`, which was filled by the Contacts query above, and one
    // `allIds` list.
    val loadDataTask = DataLoadAction(
      neededMimeTypes = neededMimeTypes,
      shouldLoadPhoto = shouldLoadPhoto,
      resolver = resolver,
      account = account,
      properties = properties,
      columns = dataFields,
      contactMap = contactMap,
      loadedIds = allIds
    )

    truncatedIds.chunked(900).forEach(loadDataTask)

    // `allIds` starts empty, so what is returned is whatever `loadDataTask` added while the
    // batches ran.
    return allIds
  }

  fun loadContact(
    resolver: ContentResolver,
    id: String,
    properties: Set<String>,
    account: Account?,
    accountContactIds: List<Long>?,
    isUriLookup: Boolean
  ): ContactDetails? {
    // For a lookup key, the contact id is the last path segment of the URI returned by
    // `lookupContact`. If that lookup gives null, the method returns null.
    val resolvedId = if (isUriLookup) {
      ContactsContract.Contacts.lookupContact(
        resolver,
        Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, id)
      )?.lastPathSegment ?: return null
    } else {
      id
    }

    val neededMimeTypes = ProjectionBuilder.mimeTypes(properties)
    val shouldLoadPhoto = isPhotoOnly(neededMimeTypes)

    val contactMap = queryContacts(resolver, listOf(resolvedId), properties, shouldLoadPhoto)
    // An id that the Contacts query did not return means there is no contact, and the method
    // returns null.
    val contact = contactMap[resolvedId] ?: return null

    val dataFields = ProjectionBuilder.dataColumns(properties)
    // Data rows are skipped when nothing is needed, and also when only the photo is needed,
    // because `queryContacts` already loaded the thumbnail.
    if (neededMimeTypes.isNotEmpty() && !shouldLoadPhoto) {
      loadDataInParallel(
        resolver = resolver,
        contactId = resolvedId,
        accountContactIds = null,
        rawContactIds = accountContactIds,
        account = account,
        properties = properties,
        dataFields = dataFields,
        neededMimeTypes = neededMimeTypes,
        contactMap = contactMap
      )
    }

    contact.accounts = RawContactQueries.accountsForContact(resolver, resolvedId)

    if ("identifiers" in properties) {
      // Raw contact sources are loaded only when "identifiers" is requested, and they go into the
      // same map that holds `contact`.
      loadRawContactSources(resolver, listOf(resolvedId), contactMap)
    }

    return contact.toContact(properties, resolver)
  }

  fun loadRawContactSources(
    resolver: ContentResolver, contactIds: List<String>, contactMap: MutableMap<String, MutableContact>
  ) {
    // An empty list would produce an empty IN () clause, so the method returns before querying.
    if (contactIds.isEmpty()) return

    resolver.query(
      RawContacts.CONTENT_URI,
      arrayOf(RawContacts.CONTACT_ID, RawContacts._ID, RawContacts.SOURCE_ID, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME),
      "${RawContacts.CONTACT_ID} IN (${contactIds.joinToString(",") { "?" }})",
      contactIds.toTypedArray(),
      null
    )?.use { cursor ->
      if (cursor.moveToFirst()) {
        do {
          val contactId = cursor.getStringOrNull(RawContacts.CONTACT_ID) ?: continue
          // Raw contacts whose contact is not already in the map are skipped, not created.
          val contact = contactMap[contactId] ?: continue

          val rawId = cursor.getLongOrNull(RawContacts._ID)?.toString()
          val sourceId = cursor.getStringOrNull(RawContacts.SOURCE_ID)
          val accountType = cursor.getStringOrNull(RawContacts.ACCOUNT_TYPE)
          val accountName = cursor.getStringOrNull(RawContacts.ACCOUNT_NAME)

          // An account is built only when both its type and its name are non-empty; otherwise the
          // entry has no account.
          val account = if (!accountType.isNullOrEmpty() && !accountName.isNullOrEmpty()) {
            Account(accountType, accountName)
          } else {
            null
          }

          // A row is recorded if at least one of raw id, source id or account is present.
          if (rawId != null || sourceId != null || account != null) {
            contact.rawContactInfos.add(
              RawContactEntry(
                rawContactId = rawId,
                sourceId = sourceId,
                account = account
              )
            )
          }

        } while (cursor.moveToNext())
      }
    }
  }

  /**
   * Creates a contact only for a non-empty id, so every caller can skip rows with no id by using
   * `?: continue`.
   */
  fun MutableMap<String, MutableContact>.getOrCreateContact(id: String): MutableContact? {
    if (id.isEmpty()) return null
    return getOrPut(id) { MutableContact(id) }
  }

  // Fills values missing on each target contact from the other map and appends its list entries.
  fun mergeContacts(contactMap: MutableMap<String, MutableContact>, other: Map<String, MutableContact>) {
    for ((id, source) in other) {
      val contact = contactMap.getOrCreateContact(id) ?: continue

      // The target's values come first: each nullable field is filled from the source only when
      // the target has no value for it.
      contact.displayName = contact.displayName ?: source.displayName

      val photo = contact.photo
      val otherPhoto = source.photo
      contact.photo = when {
        // Two photos are combined with `merge`. A photo on only one side is kept as it is.
        photo == null -> otherPhoto
        otherPhoto != null -> photo.merge(otherPhoto)
        else -> photo
      }

      val name = contact.name
      val otherName = source.name
      contact.name = when {
        name == null -> otherName
        // Each name part is taken from the target when it is non-null and from the source
        // otherwise.
        otherName != null -> ContactName(
          name.displayName ?: otherName.displayName,
          name.givenName ?: otherName.givenName,
          name.familyName ?: otherName.familyName,
          name.prefix ?: otherName.prefix,
          name.middleName ?: otherName.middleName,
          name.suffix ?: otherName.suffix,
          name.phoneticGivenName ?: otherName.phoneticGivenName,
          name.phoneticMiddleName ?: otherName.phoneticMiddleName,
          name.phoneticFamilyName ?: otherName.phoneticFamilyName,
          name.nickname ?: otherName.nickname
        )
        else -> name
      }

      contact.phones.addAll(source.phones)
      contact.emails.addAll(source.emails)
      contact.addresses.addAll(source.addresses)
      contact.organizations.addAll(source.organizations)
      contact.websites.addAll(source.websites)
      contact.events.addAll(source.events)
      contact.relations.addAll(source.relations)
      contact.socialMedias.addAll(source.socialMedias)

      contact.isFavorite = contact.isFavorite ?: source.isFavorite
      contact.notes.addAll(source.notes)
      contact.sendToVoicemail = contact.sendToVoicemail ?: source.sendToVoicemail
      contact.lastUpdatedTimestamp = contact.lastUpdatedTimestamp ?: source.lastUpdatedTimestamp

      // Accounts are taken from the source only when the target has none, so they are never
      // combined.
      if (contact.accounts.isEmpty()) {
        contact.accounts = source.accounts
      }
    }
  }

  fun loadDataInParallel(
    resolver: ContentResolver,
    contactId: String?,
    accountContactIds: List<String>?,
    rawContactIds: List<Long>?,
    account: Account?,
    properties: Set<String>,
    dataFields: List<String>,
    neededMimeTypes: Set<String>,
    contactMap: MutableMap<String, MutableContact>
  ) {
    // Split the mime types into at most four groups that are queried in parallel.
    val mimeTypeGroups = if (neededMimeTypes.isEmpty()) {
      emptyList()
    } else {
      val neededList = neededMimeTypes.toList()
      val threads = minOf(4, neededList.size)
      val groupSize = (neededList.size + threads - 1) / threads
      neededList.chunked(groupSize).map { it.toSet() }
    }

    if (mimeTypeGroups.isNotEmpty()) {
      // A single group runs on the calling thread, with no task sent to the executor.
      if (mimeTypeGroups.size == 1) {
        val dataContacts = queryDataRows(
          resolver = resolver,
          contactId = contactId,
          accountContactIds = accountContactIds,
          rawContactIds = rawContactIds,
          account = account,
          properties = properties,
          columns = dataFields,
          mimeTypes = mimeTypeGroups.first()
        )
        mergeContacts(contactMap, dataContacts)
      } else {
        val futures = mimeTypeGroups.map { mimeTypeSubset ->
          executor.submit(
            ParallelSearchTask(
              resolver = resolver,
              contactId = contactId,
              accountContactIds = accountContactIds,
              rawContactIds = rawContactIds,
              account = account,
              properties = properties,
              dataFields = dataFields,
              mimeTypeSubset = mimeTypeSubset
            )
          )
        }
        // `get()` blocks for each future in the order the tasks were submitted, and a failed task
        // raises its exception here. Merging happens only on this thread, so the worker threads
        // never touch `contactMap`.
        futures.forEach { future ->
          val dataContacts = future.get()
          mergeContacts(contactMap, dataContacts)
        }
      }
    }
  }

  fun queryDataRows(
    resolver: ContentResolver,
    contactId: String?,
    accountContactIds: List<String>?,
    rawContactIds: List<Long>?,
    account: Account?,
    properties: Set<String>,
    columns: List<String>,
    mimeTypes: Set<String>?
  ): MutableMap<String, MutableContact> {
    val contactMap = mutableMapOf<String, MutableContact>()

    val selectionParts = mutableListOf<String>()
    val selectionArgsList = mutableListOf<String>()

    // A single `contactId` takes precedence over `accountContactIds`; if both are set, the list is
    // ignored.
    if (contactId != null) {
      selectionParts.add("${ContactsContract.Data.CONTACT_ID} = ?")
      selectionArgsList.add(contactId)
    } else if (!accountContactIds.isNullOrEmpty()) {
      selectionParts.add("${ContactsContract.Data.CONTACT_ID} IN (${accountContactIds.joinToString(",") { "?" }})")
      selectionArgsList.addAll(accountContactIds)
    }

    if (!mimeTypes.isNullOrEmpty()) {
      selectionParts.add("${ContactsContract.Data.MIMETYPE} IN (${mimeTypes.joinToString(",") { "?" }})")
      selectionArgsList.addAll(mimeTypes)
    }

    // Raw ids given explicitly win. Otherwise an account leads to a lookup: by the account contact
    // id list using mode 2 in chunks of 900, or else by the single contact id.
    val resolvedRawIds = when {
      rawContactIds != null -> rawContactIds
      account != null -> when {
        !accountContactIds.isNullOrEmpty() -> {
          val rawIdsResults = mutableListOf<Long>()
          val task = ContactLookupTask(
            account = account,
            lookupMode = 2,
            contentResolver = resolver,
            results = rawIdsResults
          )
          accountContactIds.chunked(900).forEach(task)
          rawIdsResults
        }
        contactId != null -> RawContactQueries.rawContactIdsForContact(account, resolver, contactId)
        else -> null
      }
      else -> null
    }

    // A null or empty raw id list adds no RAW_CONTACT_ID clause, so rows are not limited to any
    // raw contacts.
    if (!resolvedRawIds.isNullOrEmpty()) {
      selectionParts.add("${ContactsContract.Data.RAW_CONTACT_ID} IN (${resolvedRawIds.joinToString(",") { "?" }})")
      selectionArgsList.addAll(resolvedRawIds.map { it.toString() })
    }

    // All parts are joined with AND. When there are no arguments, null is passed in place of an
    // empty array.
    val finalSelection = selectionParts.joinToString(" AND ")
    val finalArgs = if (selectionArgsList.isNotEmpty()) selectionArgsList.toTypedArray() else null

    resolver.query(
      ContactsContract.Data.CONTENT_URI,
      columns.toTypedArray(),
      finalSelection,
      finalArgs,
      null
    )?.use { cursor ->
      if (cursor.moveToFirst()) {
        do {
          val id = cursor.getStringOrEmpty(ContactsContract.Data.CONTACT_ID)
          val contact = contactMap.getOrCreateContact(id) ?: continue
          // `readData` fills the field for each row's mime type, and several rows for one contact
          // all go into the same entry.
          ContactFieldReader.readData(cursor, properties, contact)
        } while (cursor.moveToNext())
      }
    }

    return contactMap
  }

  /**
   * True only when exactly one mime type is needed and it is the photo type. A set of photo plus
   * email gives false.
   */
  fun isPhotoOnly(mimeTypes: Set<String>): Boolean =
    mimeTypes.size == 1 && mimeTypes.contains(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
}
