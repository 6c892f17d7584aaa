/*
 * Runs a generate-then-verify flow over storage supplied by a subclass. Generate stores the
 * verifiable's value under its key with an expiry only when generate0 succeeds. Verify compares
 * the stored value using the verifiable's own equals.
 */
package shz.core.verify;

import shz.core.NullHelp;

public abstract class AbstractVerifyManager<T extends Verifiable> implements VerifyManager<T>
{
    @Override
    public final boolean generate(T verifiable)
    {
        final boolean result = this.generate0(verifiable);
        if (result) put(verifiable.key(), verifiable.value(), verifiable.expireSeconds());
        return result;
    }

    @Override
    public final VerifyResult verify(T verifiable)
    {
        final String key = verifiable.key();
        final String value = get(key);
        // A blank or absent stored value reports NOT_EXIST rather than ERROR.
        if (NullHelp.isBlank(value)) return VerifyResult.NOT_EXIST;

        if (!verifiable.equals(value, verifiable.value())) return VerifyResult.ERROR;
        // On success the entry is removed by default, so it cannot be verified twice. A subclass
        // can override delete() to keep it.
        if (delete()) delete(key);
        return VerifyResult.OK;
    }

    protected abstract boolean generate0(T verifiable);

    protected abstract void put(String key, String value, int expireSeconds);

    protected abstract String get(String key);

    protected boolean delete()
    {
        return true;
    }

    protected abstract void delete(String key);
}
